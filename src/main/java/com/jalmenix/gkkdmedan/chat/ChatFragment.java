/*
 * Shows one chat conversation between the sending side (type 2) and a shop (type 1), loading its
 * history from the server and posting new messages to it. onCreateView builds the view holder,
 * works out both participants, wires the send button and a layout listener that scrolls to the
 * newest row when the soft keyboard opens, then calls loadMessages once per view lifecycle. The
 * load and the send post the same identity parameters. On success both rebuild the participants,
 * the adapter and the list from the reply's "message" object, so a send's reply replaces the whole
 * list. The shared request field is cancelled in onDestroyView, which also re-arms needsLoad.
 */
package com.jalmenix.gkkdmedan.chat;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.adapter.chat.MessageAdapter;
import com.jalmenix.gkkdmedan.helper.AppController;
import com.jalmenix.gkkdmedan.helper.AppUtils;
import com.jalmenix.gkkdmedan.helper.SessionManager;
import com.jalmenix.gkkdmedan.model.ChatParticipant;
import com.jalmenix.gkkdmedan.model.Comment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatFragment extends Fragment {

    /**
     * Used as the log tag for both the get_messages and send_message request logs.
     */
    static final String TAG = ChatFragment.class.getSimpleName();

    View rootView;
    /**
     * The same holder is also stored as the root view's tag.
     */
    ChatViewHolder views;

    SessionManager session;
    String fromViewUid;
    int fromType;
    String toViewUid;
    int toType;
    ChatParticipant fromUser;
    ChatParticipant toUser;
    ArrayList<Comment> messages;
    MessageAdapter adapter;

    /**
     * Written only by the global layout listener, which sets it when the keypad height passes the
     * threshold and clears it when it drops below.
     */
    Boolean keyboardVisible = false;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.frg_msg_conv, container, false);
        views = new ChatViewHolder(rootView, getActivity());
        rootView.setTag(views);

        // Nothing in this class assigns fromViewUid, so unless a caller set it beforehand, "-" is
        // what every request sends as from_view_uid.
        if (fromViewUid == null) {
            fromViewUid = "-";
        }
        // The sender is always type 2 and the receiver always type 1, a shop: the one the launching
        // intent names (an item's seller, or the shop of a chat push), else this app's own shop.
        fromType = 2;
        // The intent extra names the receiving shop; when it is absent the app's own view uid from
        // resources is used instead.
        toViewUid = getActivity().getIntent().getStringExtra(AppUtils.extraSelectedMessageToViewId);
        if (toViewUid == null) toViewUid = getContext().getString(R.string.app_view_uid);
        toType = 1;

        // A message handed over by the launching intent is placed in the input unsent, with the
        // cursor moved to its end so the user can keep typing.
        String selectedMessageContent = getActivity().getIntent().getStringExtra(AppUtils.extraSelectedMessageContent);
        if (selectedMessageContent != null) {
            views.messageInput.setText(selectedMessageContent);
            views.messageInput.setSelection(views.messageInput.getText().length());
        }

        // Created before any request is queued, because both getParams overrides read the user
        // token from it when the request body is built.
        session = new SessionManager(getActivity());

        // setup send message button
        views.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input makes the tap do nothing: no request, no toast.
                if (views.messageInput.getText().length() > 0) {
                    // take message input
                    final String messageInput = views.messageInput.getText().toString();
                    // send message to remote server
                    if (AppUtils.isNetworkConnected(getActivity())) {
                        // The field is cleared only once a connection is known, so offline input
                        // stays in the box for a retry; the text was already copied into
                        // messageInput for the request, and a failed or refused send puts it back.
                        views.messageInput.setText(null);

                        // create request
                        request = new StringRequest(Request.Method.POST, AppUtils.messageSendUrl,
                                new Response.Listener() {
                                    @Override
                                    public void onResponse(Object response) {
                                        // The listener is the raw type, so the body arrives as
                                        // Object and is cast back to the String a StringRequest
                                        // delivers.
                                        String responseText = (String) response;
                                        Log.d(TAG, String.format("[%s][%s] %s", "send_message", AppUtils.keyResponse, responseText));

                                        try {
                                            JSONObject obj = new JSONObject(responseText);

                                            // check error value
                                            if (!obj.getBoolean(AppUtils.keyError)) {
                                                // prepare user data
                                                if (!obj.isNull("message")) {
                                                    // The send reply carries the whole conversation in
                                                    // the same shape loadMessages parses, so the list is
                                                    // rebuilt here rather than appended to.
                                                    JSONObject message = obj.getJSONObject("message");
                                                    // toolbar title
                                                    String title = message.getString("title");
                                                    views.toolbarTitle.setText(title);
                                                    // user
                                                    String name = message.getString("from_name");
                                                    String image = message.getString("from_image");
                                                    int type = message.getInt("from_type");
                                                    fromUser = new ChatParticipant(name, image, type);
                                                    name = message.getString("to_name");
                                                    image = message.getString("to_image");
                                                    type = message.getInt("to_type");
                                                    toUser = new ChatParticipant(name, image, type);
                                                    // prepare messages data
                                                    messages = Comment.parseComments(message.getJSONArray("messages"));
                                                    // Reversed so the entry the server lists first ends
                                                    // at the bottom, where scrollToBottom() moves; e.g.
                                                    // [c, b, a] becomes [a, b, c] and the list stops on
                                                    // a.
                                                    Collections.reverse(messages);
                                                    // A new adapter is built on every reply, bound to
                                                    // the participants just parsed, so rows reflect the
                                                    // latest names and images.
                                                    adapter = new MessageAdapter(getContext(), messages, fromUser, toUser);
                                                    views.messageList.setAdapter(adapter);
                                                    scrollToBottom();
                                                }
                                            } else {
                                                // get error message
                                                String errorMessage = obj.getString(AppUtils.keyErrorMessage);
                                                Log.e(TAG, String.format("[%s][%s] %s", "send_message", AppUtils.valueError, errorMessage));

                                                // Inserting at position 0 keeps anything typed while
                                                // the request was in flight; e.g. a refused "hi"
                                                // plus a newly typed "yo" leaves "hiyo".
                                                views.messageInput.getText().insert(0, messageInput);
                                                Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                                            }

                                        } catch (JSONException e) {
                                            // A reply that is not the expected JSON is only
                                            // printed: the cleared input is not restored and no
                                            // toast appears.
                                            e.printStackTrace();
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // Network failures give the text back to the input and
                                        // say so, as an offline tap does.
                                        Log.e(TAG, String.format("[%s][%s] %s", "send_message", AppUtils.valueError, error.getMessage()));
                                        views.messageInput.getText().insert(0, messageInput);
                                        Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
                                    }
                                }
                        ) {
                            @Override
                            protected final Map<String, String> getParams() {
                                // define params
                                Map<String, String> params = new HashMap<>();
                                // The token is read when Volley builds the body, not when the
                                // request object is created.
                                params.put(AppUtils.keyToken, session.getUserToken());
                                // The device locale's language name is sent, such as "English",
                                // not a language code.
                                params.put(AppUtils.keyHl, Locale.getDefault().getDisplayLanguage());
                                params.put("from_type", String.valueOf(fromType));
                                params.put("from_view_uid", fromViewUid);
                                params.put("to_type", String.valueOf(toType));
                                params.put("to_view_uid", toViewUid);
                                // The final copy taken at tap time is sent, since the field itself
                                // was already cleared.
                                params.put("input", messageInput);
                                return params;
                            }
                        };

                        // add request to queue
                        AppController.getInstance().addToRequestQueue(request, "send_message");
                    } else {
                        Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // This runs on every layout pass of the window, not only when the keyboard changes.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                // The root view's height is used as the full screen height, and the visible frame
                // shrinks when the keypad covers it.
                int screenHeight = rootView.getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - (r.bottom - r.top);

                // 500 px separates keypad open from closed; e.g. screenHeight 1920 with frame
                // 72..1848 gives 144 (closed), while frame 72..1100 gives 892 (open), and the list
                // is scrolled again on each layout pass while open.
                if (keypadHeight > 500) {
                    // keyboard is opened
                    scrollToBottom();
                    keyboardVisible = true;
                } else {
                    // keyboard is closed
                    if (keyboardVisible) {
                        keyboardVisible = false;
                    }
                }
            }
        });

        // apply current theme background
        AppUtils.applyThemeBackground(getContext(), views.sendButton);

        // load messages if need to
        if (needsLoad) {
            // The view holder and session both exist at this point, as loadMessages requires.
            loadMessages();
            // Cleared even if loadMessages found no network, so no retry happens until the view is
            // destroyed and rebuilt.
            needsLoad = false;
        }

        return rootView;
    }

    /**
     * Does nothing until a successful reply has built an adapter; otherwise it selects the last
     * row of the list.
     */
    final void scrollToBottom() {
        if (adapter != null) {
            views.messageList.setSelection(adapter.getCount() - 1);
        }
    }

    /**
     * Only the most recent request is kept here, so a send issued after a load replaces it as the
     * one onDestroyView() cancels.
     */
    StringRequest request;
    /**
     * Starts true and is set back to true in onDestroyView, so each newly created view loads the
     * conversation once.
     */
    private Boolean needsLoad = true;

    /**
     * Needs the view holder and session created in onCreateView(), because the callbacks write to
     * those views.
     */
    public final void loadMessages() {

        // Offline, only a toast is shown and no request is made.
        if (AppUtils.isNetworkConnected(getActivity())) {

            // create request
            request = new StringRequest(Request.Method.POST, AppUtils.messageGetUrl,
                    new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            String responseText = (String) response;
                            Log.d(TAG, String.format("[%s][%s] %s", "get_messages", AppUtils.keyResponse, responseText));

                            try {
                                JSONObject obj = new JSONObject(responseText);

                                // check error value
                                if (!obj.getBoolean(AppUtils.keyError)) {
                                    // prepare user data
                                    if (!obj.isNull("message")) {
                                        // Same parsing as the send reply: toolbar title, both
                                        // participants, then the reversed message list bound to a
                                        // new adapter.
                                        JSONObject message = obj.getJSONObject("message");
                                        // toolbar title
                                        String title = message.getString("title");
                                        views.toolbarTitle.setText(title);
                                        // user
                                        String name = message.getString("from_name");
                                        String image = message.getString("from_image");
                                        int type = message.getInt("from_type");
                                        fromUser = new ChatParticipant(name, image, type);
                                        name = message.getString("to_name");
                                        image = message.getString("to_image");
                                        type = message.getInt("to_type");
                                        toUser = new ChatParticipant(name, image, type);
                                        // prepare messages data
                                        messages = Comment.parseComments(message.getJSONArray("messages"));
                                        Collections.reverse(messages);
                                        adapter = new MessageAdapter(getContext(), messages, fromUser, toUser);
                                        views.messageList.setAdapter(adapter);
                                        scrollToBottom();
                                    }
                                } else {
                                    // get error message
                                    String errorMessage = obj.getString(AppUtils.keyErrorMessage);
                                    Log.e(TAG, String.format("[%s][%s] %s", "get_messages", AppUtils.valueError, errorMessage));

                                    // A refused load only shows the server's message; the list
                                    // keeps whatever it had.
                                    Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network failures on load are only logged, unlike send, which also
                            // shows a toast.
                            Log.e(TAG, String.format("[%s][%s] %s", "get_messages", AppUtils.valueError, error.getMessage()));
                        }
                    }
            ) {
                @Override
                protected final Map<String, String> getParams() {
                    // define params
                    Map<String, String> params = new HashMap<>();
                    // Same identity parameters as the send request, without the "input" field.
                    params.put(AppUtils.keyToken, session.getUserToken());
                    params.put(AppUtils.keyHl, Locale.getDefault().getDisplayLanguage());
                    params.put("from_type", String.valueOf(fromType));
                    params.put("from_view_uid", fromViewUid);
                    params.put("to_type", String.valueOf(toType));
                    params.put("to_view_uid", toViewUid);
                    return params;
                }
            };

            // add request to queue
            AppController.getInstance().addToRequestQueue(request, "get_messages");
        } else {
            Toast.makeText(getContext(), R.string.no_connection_error, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Marks the last request so its reply is not delivered once the fragment's view is torn down;
     * older requests are not marked.
     */
    @Override
    public final void onDestroyView() {
        // cancel request
        if (request != null)
            request.cancel();

        super.onDestroyView();
        // Set after super so the next onCreateView loads the conversation again.
        needsLoad = true;
    }

    /**
     * Holds the four views both requests and the listeners touch, looked up once per created view.
     */
    public static final class ChatViewHolder {
        public final TextView toolbarTitle;
        public final EditText messageInput;
        public final ImageButton sendButton;
        public final ListView messageList;

        public ChatViewHolder(View rootView, Activity activity) {
            // The toolbar title comes from the hosting activity's layout, not the fragment's, so
            // that layout must already be in place when onCreateView runs.
            toolbarTitle = (TextView) activity.findViewById(R.id.toolbar_title);
            messageInput = (EditText) rootView.findViewById(R.id.msg_input);
            sendButton = (ImageButton) rootView.findViewById(R.id.btn_send);
            messageList = (ListView) rootView.findViewById(R.id.list);
        }
    }
}
