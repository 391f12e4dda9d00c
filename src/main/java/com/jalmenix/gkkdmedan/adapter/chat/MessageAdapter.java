package com.jalmenix.gkkdmedan.adapter.chat;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.helper.AppUtils;
import com.jalmenix.gkkdmedan.model.ChatParticipant;
import com.jalmenix.gkkdmedan.model.Comment;

import java.util.ArrayList;

/**
 * Messages of one conversation. A message whose role equals fromUser's type is the user's own and
 * sits at the end side with the user's photo; any other is toUser's (the shop) at the start side
 * with the app icon.
 */
public final class MessageAdapter extends ArrayAdapter<Comment> {

    private Context context;
    private int layoutResId;
    private ArrayList<Comment> messages;
    private ChatParticipant fromUser;
    private ChatParticipant toUser;


    public MessageAdapter(Context context, ArrayList<Comment> messages, ChatParticipant fromUser, ChatParticipant toUser) {
        super(context, R.layout.own_lst_msg);

        this.context = context;
        layoutResId = R.layout.own_lst_msg;
        this.messages = messages;
        this.fromUser = fromUser;
        this.toUser = toUser;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {

        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
        }

        MessageViewHolder viewHolder = new MessageViewHolder(row);
        row.setTag(viewHolder);

        Comment message = messages.get(position);

        ImageView image;
        String imgPath;
        if (message.role == fromUser.type) {
            viewHolder.imageStart.setVisibility(View.GONE);
            viewHolder.imageEnd.setVisibility(View.VISIBLE);
            viewHolder.messageLayout.setGravity(Gravity.END);
            viewHolder.name.setText(fromUser.name);
            image = viewHolder.imageEnd;
            imgPath = AppUtils.userPhotoUrl + fromUser.image;
        } else {
            viewHolder.imageStart.setVisibility(View.VISIBLE);
            viewHolder.imageEnd.setVisibility(View.GONE);
            viewHolder.messageLayout.setGravity(Gravity.START);
            viewHolder.name.setText(toUser.name);
            image = viewHolder.imageStart;
            imgPath = AppUtils.appIconUrl + toUser.image;
        }
        Glide.with(context.getApplicationContext()).load(imgPath).crossFade().into(image);

        viewHolder.content.setText(message.content);
        viewHolder.date.setText(AppUtils.formatTimestamp(message.creationDate));

        return row;
    }


    public static final class MessageViewHolder {

        public final ImageView imageStart;
        public final ImageView imageEnd;
        public final LinearLayout messageLayout;
        public final TextView name;
        public final TextView content;
        public final TextView date;


        public MessageViewHolder(View baseView) {

            imageStart = (ImageView) baseView.findViewById(R.id.message_image_start);
            imageEnd = (ImageView) baseView.findViewById(R.id.message_image_end);
            messageLayout = (LinearLayout) baseView.findViewById(R.id.message_layout);
            name = (TextView) baseView.findViewById(R.id.name);
            content = (TextView) baseView.findViewById(R.id.message_content);
            date = (TextView) baseView.findViewById(R.id.date);
        }
    }
}
