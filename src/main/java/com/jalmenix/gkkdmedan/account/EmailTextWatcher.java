/*
 * Clears the email field's validation error whenever its text changes, so a message set by the
 * check item disappears once the user edits the field.
 */
package com.jalmenix.gkkdmedan.account;

final class EmailTextWatcher implements android.text.TextWatcher {
    final AccountProfileFragment fragment;

    EmailTextWatcher(AccountProfileFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(android.text.Editable editable) {
        // Disabling the error, rather than setting it to null, also removes the space the layout
        // reserved for the message.
        fragment.holder.emailLayout.setErrorEnabled(false);
    }
}
