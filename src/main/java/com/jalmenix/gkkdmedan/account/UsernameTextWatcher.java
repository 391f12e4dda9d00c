/*
 * Clears the username field's validation error whenever its text changes, so the message from the
 * last submit does not linger while the user types.
 */
package com.jalmenix.gkkdmedan.account;

final class UsernameTextWatcher implements android.text.TextWatcher  {
    final AccountProfileFragment fragment;

    UsernameTextWatcher(AccountProfileFragment fragment){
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
        // This also runs when the loaded profile is written into the field.
        fragment.holder.usernameLayout.setErrorEnabled(false);
    }
}
