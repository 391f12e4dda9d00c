/*
 * Lets the signed-in user change the password through a form of old, new and repeated password
 * fields. When a view is created with a load pending, it posts the session token and display
 * language to the password view URL, and the returned updated count decides whether the
 * old-password field is shown, validated and sent. Choosing the check menu item validates all
 * fields, then posts the new password, plus the old one when needed, to the update URL. A success
 * response closes the activity with RESULT_OK. onDestroyView cancels the last request sent and
 * sets loadPending again, so the next view reloads.
 */
package com.jalmenix.gkkdmedan.account;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.helper.AppController;
import com.jalmenix.gkkdmedan.helper.AppUtils;
import com.jalmenix.gkkdmedan.helper.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PasswordFormFragment extends Fragment {
    /**
     * Built in onCreateView; onOptionsItemSelected reads the inputs through it.
     */
    PasswordFormViews views;

    /**
     * Enables the options menu so that onCreateOptionsMenu adds the check action that submits the
     * form.
     */
    public PasswordFormFragment() {
        // Fungsi konstruktor kelas
        setHasOptionsMenu(true);
    }

    /**
     * Builds a fragment without arguments; the form state comes only from the view request.
     */
    public static PasswordFormFragment newInstance() {
        // Fungsi mengambil sebuah instance kelas
        return new PasswordFormFragment();
    }

    static final String TAG = PasswordFormFragment.class.getSimpleName();

    private View rootView;

    SessionManager session;
    /**
     * Number of times the password has been updated, as returned by the view request. It stays 0
     * until that response arrives, and while it is 0 the old password is neither checked nor sent.
     */
    int updatedCount;

    /**
     * Last request sent, either the view or the update request. A later request replaces the
     * reference, and only the referenced one is cancelled in onDestroyView.
     */
    private StringRequest request;

    /**
     * True when the next onCreateView should fetch the password state. It is cleared before
     * fetching and set again in onDestroyView, so the fetch runs once per view.
     */
    public Boolean loadPending = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Daftar aksi yang dilakukan pada proses pembuatan tampilan antarmuka di dalam kelas
        rootView = inflater.inflate(R.layout.frgt_act_stg_pss_form, container, false);
        views = new PasswordFormViews(rootView, getActivity());
        rootView.setTag(views);

        // Each watcher clears its field's error as soon as the text changes, so a validation
        // message disappears once the user edits that field.
        views.oldPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Sembunyikan pesan alert
                views.oldPasswordLayout.setErrorEnabled(false);
            }
        });
        views.newPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Sembunyikan pesan alert
                views.newPasswordLayout.setErrorEnabled(false);
            }
        });
        views.repeatPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Sembunyikan pesan alert
                views.repeatPasswordLayout.setErrorEnabled(false);
            }
        });

        // The flag is cleared even when offline, so no fetch is retried until the view is
        // destroyed and rebuilt.
        if(loadPending) {
            loadPending = false;

            // Cek status koneksi
            if (AppUtils.isNetworkConnected(getActivity())) {
                // Inisialisasi objek SessionManager
                session = new SessionManager(getActivity());

                // Fetches the password state. The response either toggles the old-password field
                // or closes the screen.
                request = new StringRequest(Request.Method.POST, AppUtils.accountPasswordViewUrl, new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        // The raw listener hands back an Object, and a StringRequest delivers the
                        // body as a String.
                        String resultResponse = (String) response;
                        Log.d(TAG, String.format("[%s][%s] %s", "view_my_user_password", AppUtils.keyResponse, resultResponse));
                        // Proses perubahan data ke JSONObject
                        try {
                            JSONObject jsonObject = new JSONObject(resultResponse);

                            // A false error flag means success; a true one carries a message under
                            // keyErrorMessage.
                            if(!jsonObject.getBoolean(AppUtils.keyError)) {
                                if(!jsonObject.isNull("user_password")) {
                                    JSONObject userPasswordObject = jsonObject.getJSONObject("user_password");

                                    // A missing or non-numeric value makes getInt throw, so the
                                    // visibility change is skipped and only the stack trace is
                                    // printed.
                                    updatedCount = userPasswordObject.getInt("updated");

                                    // Kolom password lama hanya tampil jika password pernah diubah
                                    if (updatedCount > 0) {
                                        views.oldPasswordLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        views.oldPasswordLayout.setVisibility(View.GONE);
                                    }
                                }
                                else {
                                    // A null user_password entry ends the screen with RESULT_OK
                                    // instead of showing the form.
                                    getActivity().setResult(Activity.RESULT_OK);
                                    getActivity().finish();
                                }
                            }
                            else {
                                String errorMsg = jsonObject.getString(AppUtils.keyErrorMessage);
                                Log.e(TAG, String.format("[%s][%s] %s", "view_my_user_password", AppUtils.valueError, errorMsg));
                                // Server-side errors are both logged and shown as a toast, and the
                                // form stays open.
                                Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // Tampilkan pesan error JSON
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    // Network failures are only logged: updatedCount stays 0 and no toast is
                    // shown.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Tambah log error
                        Log.e(TAG, String.format("[%s][%s] %s", "view_my_user_password", AppUtils.valueError, error.getMessage()));
                    }
                }) {
                    // Volley calls this when it builds the POST body. keyHl gets the default
                    // locale's language name in that language, for example English on an en_US
                    // device.
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();

                        params.put(AppUtils.keyToken, session.getUserToken());
                        params.put(AppUtils.keyHl, Locale.getDefault().getDisplayLanguage());
                        return params;
                    }
                };

                // Tambah request antrian
                AppController.getInstance().addToRequestQueue(request, "view_my_user_password");
            }
            else {
                // Pesan tampilan layar
                Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
            }
        }

        return rootView;
    }

    /**
     * Adds the check action that onOptionsItemSelected handles.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Daftar aksi yang dilakukan untuk membuat menu dengan status data yang belum berubah
        inflater.inflate(R.menu.chk, menu);
    }
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Daftar aksi yang dilakukan untuk menangani kejadian pemilihan menu
        switch (item.getItemId()) {
            case R.id.check :
                // Disabled at once so repeated taps cannot send a second update. Every path that
                // does not finish the activity enables it again.
                item.setEnabled(false);

                final String errorEmpty = getString(R.string.form_error_empty);
                final String errorMinLength = getString(R.string.form_error_min_length);
                // Checks do not stop at the first failure, so every invalid field shows its
                // message in one pass.
                Boolean success = true;

                // The old password is required only when the password has been changed before,
                // which matches the visibility set by the view response.
                if (updatedCount > 0) {
                    final String oldPassword = getString(R.string.account_setting_password_form_old_password);
                    final int oldPasswordMinLength = getResources().getInteger(R.integer.account_setting_password_form_old_password_min_length);

                    // Empty and too-short entries get separate messages. For example, if the
                    // minimum-length resource were 6, a 3-character entry would get the min-length
                    // text with the label and 6 filled in.
                    if (views.oldPasswordInput.length() == 0) {
                        // Tampilkan pesan error
                        views.oldPasswordLayout.setError(String.format(errorEmpty, oldPassword));
                        success = false;
                    } else if (views.oldPasswordInput.length() < oldPasswordMinLength) {
                        // Pesan validasi jumlah karakter di bawah minimal
                        views.oldPasswordLayout.setError(String.format(errorMinLength, oldPassword, oldPasswordMinLength));
                        success = false;
                    }
                }

                final String newPassword = getString(R.string.account_setting_password_form_new_password);
                final int newPasswordMinLength = getResources().getInteger(R.integer.account_setting_password_form_new_password_min_length);

                // The new password gets the same two checks against its own minimum-length
                // resource.
                if (views.newPasswordInput.length() == 0) {
                    // Tampilkan pesan error
                    views.newPasswordLayout.setError(String.format(errorEmpty, newPassword));
                    success = false;
                } else if (views.newPasswordInput.length() < newPasswordMinLength) {
                    // Pesan validasi jumlah karakter di bawah minimal
                    views.newPasswordLayout.setError(String.format(errorMinLength, newPassword, newPasswordMinLength));
                    success = false;
                }

                // The repeat field checks emptiness and its own minimum length before the match
                // test.
                final String repeatPassword = getString(R.string.account_setting_password_form_repeat_password);
                final int repeatPasswordMinLength = getResources().getInteger(R.integer.account_setting_password_form_repeat_password_min_length);

                if (views.repeatPasswordInput.length() == 0) {
                    // Tampilkan pesan error
                    views.repeatPasswordLayout.setError(String.format(errorEmpty, repeatPassword));
                    success = false;
                } else if (views.repeatPasswordInput.length() < repeatPasswordMinLength) {
                    // Pesan validasi jumlah karakter di bawah minimal
                    views.repeatPasswordLayout.setError(String.format(errorMinLength, repeatPassword, repeatPasswordMinLength));
                    success = false;
                } else if (!views.repeatPasswordInput.getText().toString().equals(views.newPasswordInput.getText().toString())) {
                    views.repeatPasswordLayout.setError(getString(R.string.account_setting_password_form_password_not_same));
                    success = false;
                }

                if (success) {
                    // Cek status koneksi
                    if (AppUtils.isNetworkConnected(getActivity())) {
                        // Sesi belum dibuat jika tampilan dibuka tanpa koneksi
                        if (session == null) {
                            session = new SessionManager(getActivity());
                        }

                        // Cek status LoggedIn
                        if (session.isLoggedIn()) {
                            // Ambil data dari edittext
                            final String oldPasswordInput = views.oldPasswordInput.getText().toString();
                            // Both texts are copied into final locals now, so getParams sends the
                            // values that passed validation even if the fields change before
                            // Volley builds the body. The old text is read even when its field is
                            // hidden.
                            final String newPasswordInput = views.newPasswordInput.getText().toString();

                            // Posts the change. The listeners finish the activity on success or
                            // enable the check item again on any failure.
                            request = new StringRequest(Request.Method.POST, AppUtils.accountPasswordUpdateUrl, new Response.Listener() {
                                @Override
                                public void onResponse(Object response) {
                                    String resultResponse = (String) response;
                                    Log.d(TAG, String.format("[%s][%s] %s", "update_my_user_password", AppUtils.keyResponse, resultResponse));
                                    // Proses perubahan data ke JSONObject
                                    try {
                                        JSONObject jsonObject = new JSONObject(resultResponse);

                                        // On success the item is left disabled because the
                                        // activity is finishing.
                                        if(!jsonObject.getBoolean(AppUtils.keyError)) {
                                            getActivity().setResult(Activity.RESULT_OK);
                                            getActivity().finish();
                                        }
                                        else {
                                            String errorMsg = jsonObject.getString(AppUtils.keyErrorMessage);
                                            Log.e(TAG, String.format("[%s][%s] %s", "update_my_user_password", AppUtils.valueError, errorMsg));
                                            Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();

                                            // Any failure re-enables the item so the user can
                                            // correct the form and try again.
                                            item.setEnabled(true);
                                        }
                                    } catch (JSONException e) {
                                        // Tampilkan pesan error JSON
                                        e.printStackTrace();

                                        item.setEnabled(true);
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Tambah log error
                                    Log.e(TAG, String.format("[%s][%s] %s", "update_my_user_password", AppUtils.valueError, error.getMessage()));

                                    item.setEnabled(true);
                                }
                            }) {
                                @Override
                                protected Map<String, String> getParams() {
                                    Map<String, String> params = new HashMap<>();

                                    params.put(AppUtils.keyToken, session.getUserToken());
                                    params.put(AppUtils.keyHl, Locale.getDefault().getDisplayLanguage());

                                    // Uses the same condition as validation, so old_password is
                                    // sent only when it was checked.
                                    if (updatedCount > 0) {
                                        params.put("old_password", oldPasswordInput);
                                    }

                                    params.put("new_password", newPasswordInput);

                                    return params;
                                }
                            };

                            // Tambah request antrian
                            AppController.getInstance().addToRequestQueue(request, "update_my_user_password");
                        }
                        else {
                            // Pesan tampilan layar
                            Toast.makeText(getContext(), R.string.not_login_error, Toast.LENGTH_SHORT).show();

                            // Reached only when the session reports no login, and nothing is sent.
                            item.setEnabled(true);
                        }
                    }
                    else {
                        // Pesan tampilan layar
                        Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();

                        item.setEnabled(true);
                    }
                }
                else {
                    // Validation failed, so the error messages set above are the only feedback.
                    item.setEnabled(true);
                }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Cancelling stops Volley from delivering a response to listeners that would touch this
     * destroyed view.
     */
    @Override
    public void onDestroyView() {
        // Batalkan request yang masih berjalan
        if (request != null) request.cancel();
        // Data dimuat ulang saat tampilan dibuat kembali
        super.onDestroyView();
        loadPending = true;
    }

    /**
     * Looks up the form views once. The toolbar title is found in the activity and the fields in
     * the fragment's root view, and each input is paired with the layout that shows its error.
     */
    public static final class PasswordFormViews {
        public final TextView toolbarTitle;
        public final TextInputEditText oldPasswordInput;
        public final TextInputLayout oldPasswordLayout;
        public final TextInputEditText newPasswordInput;
        public final TextInputLayout newPasswordLayout;
        public final TextInputEditText repeatPasswordInput;
        public final TextInputLayout repeatPasswordLayout;

        public PasswordFormViews(View rootView, Activity activity) {
            toolbarTitle = (TextView) activity.findViewById(R.id.toolbar_title);
            oldPasswordInput = (TextInputEditText) rootView.findViewById(R.id.old_password);
            oldPasswordLayout = (TextInputLayout) rootView.findViewById(R.id.old_password_layout);
            newPasswordInput = (TextInputEditText) rootView.findViewById(R.id.new_password);
            newPasswordLayout = (TextInputLayout) rootView.findViewById(R.id.new_password_layout);
            repeatPasswordInput = (TextInputEditText) rootView.findViewById(R.id.repeat_password);
            repeatPasswordLayout = (TextInputLayout) rootView.findViewById(R.id.repeat_password_layout);
        }
    }
}
