/*
 * Clears the name field's validation error whenever its text changes, including when
 * ViewProfileResponseListener fills the field with the loaded profile.
 */
package com.jalmenix.gkkdmedan.account;

final class NameTextWatcher implements android.text.TextWatcher {
    final AccountProfileFragment fragment;

    NameTextWatcher(AccountProfileFragment fragment){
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
        // Runs after each edit, so the error stays hidden until the next submit validates again.
        fragment.holder.nameLayout.setErrorEnabled(false);
    }
}
