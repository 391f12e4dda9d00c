/*
 * Renders a list of CallToAction entries, one row per entry. Each row shows its description and,
 * for type codes 0 to 7, a styled button that starts an outside action built from the entry's
 * value: a WhatsApp chat, a LINE profile, the phone dialer, an e-mail composer, a Facebook,
 * Twitter or Instagram profile, or a web link. getView inflates or reuses a row, binds a fresh
 * CtaViewHolder, then branches on type. Each branch sets the button's border, fill, text colour,
 * label and icon from resources and installs a click listener that captures that row's entry. Any
 * other type hides the button.
 */
package com.jalmenix.gkkdmedan.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmenix.gkkdmedan.R;
import com.jalmenix.gkkdmedan.helper.AppUtils;
import com.jalmenix.gkkdmedan.model.CallToAction;

import java.net.URISyntaxException;
import java.util.ArrayList;

public final class CtaListAdapter extends ArrayAdapter<CallToAction> {


    /**
     * Used to read colours and strings and to start every action intent, including from click
     * listeners that run long after getView returns.
     */
    private Context context;
    /**
     * The adapter's real data, held by reference, so later changes made by the caller are seen by
     * later getCount and getView calls. The constructor does not hand it to ArrayAdapter, so
     * ArrayAdapter's own list stays empty.
     */
    private ArrayList<CallToAction> items;
    private int layoutResId;

    /**
     * Only the row layout goes to the superclass; the list is kept in items instead.
     */
    public CtaListAdapter(Context mContext, ArrayList<CallToAction> listItems) {
        super(mContext, R.layout.list_app_cta_list);
        context = mContext;
        layoutResId = R.layout.list_app_cta_list;
        items = listItems;
    }

    @Override
    public final int getCount() {
        // Overridden because ArrayAdapter's own count would be zero with the list kept outside it;
        // a null list here throws.
        return items.size();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // A recycled row is reused as it is, so each branch below sets every property it uses
        // again.
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
        } else {
            view = convertView;
        }
        // A new holder is built on each call by looking up the four child views by id, and it is
        // stored as the row's tag.
        CtaViewHolder holder = new CtaViewHolder(view);
        view.setTag(holder);
        // The position must lie within items; the entry is final so the click listeners below can
        // capture it.
        final CallToAction cta = items.get(position);
        holder.description.setText(cta.description);
        // Each of the type codes 0 to 7 selects one button style and action. Each sets the button
        // VISIBLE again because a recycled row may have been hidden by the unknown-type branch.
        if (cta.type == 0) {
            holder.buttonLayout.setVisibility(View.VISIBLE);
            // A fresh drawable is made per bind, with a border whose setStroke width is in pixels
            // (1 here) and a fill from the WhatsApp colour resources.
            GradientDrawable btnDrawableWa = new GradientDrawable();
            btnDrawableWa.setStroke(1, ContextCompat.getColor(context, R.color.cta_wa_border));
            btnDrawableWa.setColor(ContextCompat.getColor(context, R.color.cta_wa_background));
            // setBackground exists only from API 16 (JELLY_BEAN), so older devices use
            // setBackgroundDrawable, which does the same job; the same check repeats in every
            // branch.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                holder.buttonLayout.setBackgroundDrawable(btnDrawableWa);
            } else {
                holder.buttonLayout.setBackground(btnDrawableWa);
            }
            holder.callText.setTextColor(ContextCompat.getColor(context, R.color.cta_wa_text));
            holder.callText.setText(context.getString(R.string.my_component_cta_button_wa_call));
            // The label is displayed in upper case whatever the string resource holds.
            holder.callText.setAllCaps(true);
            holder.icon.setImageResource(R.drawable.ic_wa);
            // Setting the listener on each bind replaces the one from the row's previous entry, so
            // a recycled row never opens an older entry's target.
            holder.buttonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    try {
                        String mobile = cta.value;
                        // The value is taken as a phone number for an smsto: URI; for example,
                        // value 628123 gives smsto:628123. Limiting the intent to package
                        // com.whatsapp sends it straight to that app.
                        Intent smsIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("smsto:" + mobile));
                        smsIntent.setPackage("com.whatsapp");
                        context.startActivity(smsIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, "Kamu belum memiliki WhatsApp", Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else if (cta.type == 1) {
            holder.buttonLayout.setVisibility(View.VISIBLE);
            // Same pattern as type 0, with the LINE colours, label and icon.
            GradientDrawable btnDrawableLine = new GradientDrawable();
            btnDrawableLine.setStroke(1, ContextCompat.getColor(context, R.color.cta_line_border));
            btnDrawableLine.setColor(ContextCompat.getColor(context, R.color.cta_line_background));
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                holder.buttonLayout.setBackgroundDrawable(btnDrawableLine);
            } else {
                holder.buttonLayout.setBackground(btnDrawableLine);
            }
            holder.callText.setTextColor(ContextCompat.getColor(context, R.color.cta_line_text));
            holder.callText.setText(context.getString(R.string.my_component_cta_button_line_call));
            holder.callText.setAllCaps(true);
            holder.icon.setImageResource(R.drawable.ic_line_messenger);
            holder.buttonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    String lineUrl = "line://ti/p/~" + cta.value;
                    Intent lineIntent = null;
                    try {
                        // With URI_INTENT_SCHEME, a string that does not start with intent:
                        // becomes an ACTION_VIEW intent whose data is that URI.
                        lineIntent = Intent.parseUri(lineUrl, Intent.URI_INTENT_SCHEME);
                    } catch (URISyntaxException ex) {
                        ex.printStackTrace();
                    }
                    // If parsing failed, lineIntent is still null when it is passed here; a
                    // missing LINE app gets a toast.
                    try {
                        context.startActivity(lineIntent);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(context, "Kamu belum memiliki LINE", Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else if (cta.type == 2) {
            holder.buttonLayout.setVisibility(View.VISIBLE);
            GradientDrawable btnDrawablePhone = new GradientDrawable();
            btnDrawablePhone.setStroke(1, ContextCompat.getColor(context, R.color.cta_phone_border));
            btnDrawablePhone.setColor(ContextCompat.getColor(context, R.color.cta_phone_background));
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                holder.buttonLayout.setBackgroundDrawable(btnDrawablePhone);
            } else {
                holder.buttonLayout.setBackground(btnDrawablePhone);
            }
            holder.callText.setTextColor(ContextCompat.getColor(context, R.color.cta_phone_text));
            holder.callText.setText(context.getString(R.string.my_component_cta_button_phone_call));
            holder.callText.setAllCaps(true);
            holder.icon.setImageResource(R.drawable.ic_phone);
            holder.buttonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The value is a phone number; for example, 0611234 opens the dialer on
                    // tel:0611234.
                    Intent in = new Intent(Intent.ACTION_DIAL);
                    // ACTION_DIAL only opens the dialer with the number filled in, so no call
                    // permission is needed; a device without a dialer gets a toast.
                    in.setData(Uri.parse("tel:" + cta.value));
                    try {
                        context.startActivity(in);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(context, "Belum ada aplikasi untuk telepon.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else if (cta.type == 3) {
            holder.buttonLayout.setVisibility(View.VISIBLE);
            GradientDrawable btnDrawableEmail = new GradientDrawable();
            btnDrawableEmail.setStroke(1, ContextCompat.getColor(context, R.color.cta_email_border));
            btnDrawableEmail.setColor(ContextCompat.getColor(context, R.color.cta_email_background));
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                holder.buttonLayout.setBackgroundDrawable(btnDrawableEmail);
            } else {
                holder.buttonLayout.setBackground(btnDrawableEmail);
            }
            holder.callText.setTextColor(ContextCompat.getColor(context, R.color.cta_email_text));
            holder.callText.setText(context.getString(R.string.my_component_cta_button_email_call));
            holder.callText.setAllCaps(true);
            holder.icon.setImageResource(R.drawable.ic_mail);
            holder.buttonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // ACTION_SENDTO with a mailto: URI matches only apps that handle mailto links.
                    Intent email = new Intent(Intent.ACTION_SENDTO);
                    // Both parts are percent-encoded so spaces and reserved characters survive
                    // inside the URI. For example, a description Info Kelas becomes the subject
                    // Info%20Kelas, giving mailto: plus the encoded value plus
                    // ?subject=Info%20Kelas.
                    String mail = "mailto:" + Uri.encode(cta.value);
                    String subject = Uri.encode(cta.description);
                    email.setData(Uri.parse(mail + "?subject=" + subject));
                    try {
                        // The chooser, titled by my_component_cta_email_chooser, lets the user
                        // pick the mail app each time even when one is set as default.
                        context.startActivity(Intent.createChooser(email, context.getString(R.string.my_component_cta_email_chooser)));
                    } catch (ActivityNotFoundException ex) {
                        Toast toast = Toast.makeText(context, "Belum ada aplikasi untuk kirim E-mail.", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
            });
        } else if (cta.type == 4) {
            holder.buttonLayout.setVisibility(View.VISIBLE);
            GradientDrawable btnDrawableFacebook = new GradientDrawable();
            btnDrawableFacebook.setStroke(1, ContextCompat.getColor(context, R.color.cta_facebook_border));
            btnDrawableFacebook.setColor(ContextCompat.getColor(context, R.color.cta_facebook_background));
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                holder.buttonLayout.setBackgroundDrawable(btnDrawableFacebook);
            } else {
                holder.buttonLayout.setBackground(btnDrawableFacebook);
            }
            holder.callText.setTextColor(ContextCompat.getColor(context, R.color.cta_facebook_text));
            holder.callText.setText(context.getString(R.string.my_component_cta_button_facebook_call));
            holder.callText.setAllCaps(true);
            holder.icon.setImageResource(R.drawable.ic_facebook);
            holder.buttonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    Intent facebookIntent;
                    String facebookUrl = "https://www.facebook.com/" + cta.value;
                    Uri facebookUri = Uri.parse(facebookUrl);
                    try {
                        if (context.getPackageManager().getApplicationInfo("com.facebook.katana", 0).enabled) {
                            facebookUri = Uri.parse("fb://facewebmodal/f?href=" + facebookUrl);
                        }
                        facebookIntent = new Intent(Intent.ACTION_VIEW, facebookUri);
                    } catch (PackageManager.NameNotFoundException e) {
                        facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl));
                    }
                    context.startActivity(facebookIntent);
                }
            });
        } else if (cta.type == 5) {
            holder.buttonLayout.setVisibility(View.VISIBLE);
            GradientDrawable btnDrawableTwitter = new GradientDrawable();
            btnDrawableTwitter.setStroke(1, ContextCompat.getColor(context, R.color.cta_twitter_border));
            btnDrawableTwitter.setColor(ContextCompat.getColor(context, R.color.cta_twitter_background));
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                holder.buttonLayout.setBackgroundDrawable(btnDrawableTwitter);
            } else {
                holder.buttonLayout.setBackground(btnDrawableTwitter);
            }
            holder.callText.setTextColor(ContextCompat.getColor(context, R.color.cta_twitter_text));
            holder.callText.setText(context.getString(R.string.my_component_cta_button_twitter_call));
            holder.callText.setAllCaps(true);
            holder.icon.setImageResource(R.drawable.ic_twitter);
            holder.buttonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    Intent twitterIntent;
                    String twitterId = cta.value;
                    try {
                        context.getPackageManager().getPackageInfo("com.twitter.android", 0);
                        twitterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=" + twitterId));
                        // NEW_TASK starts the target screen in its own task.
                        twitterIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    } catch (Exception e) {
                        twitterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/" + twitterId));
                    }
                    context.startActivity(twitterIntent);
                }
            });
        } else if (cta.type == 6) {
            holder.buttonLayout.setVisibility(View.VISIBLE);
            GradientDrawable btnDrawableInstagram = new GradientDrawable();
            btnDrawableInstagram.setStroke(1, ContextCompat.getColor(context, R.color.cta_instagram_border));
            btnDrawableInstagram.setColor(ContextCompat.getColor(context, R.color.cta_instagram_background));
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                holder.buttonLayout.setBackgroundDrawable(btnDrawableInstagram);
            } else {
                holder.buttonLayout.setBackground(btnDrawableInstagram);
            }
            holder.callText.setTextColor(ContextCompat.getColor(context, R.color.cta_instagram_text));
            holder.callText.setText(context.getString(R.string.my_component_cta_button_instagram_call));
            holder.callText.setAllCaps(true);
            holder.icon.setImageResource(R.drawable.ic_instagram);
            holder.buttonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    String instaId = cta.value;
                    Uri instaUri = Uri.parse("http://instagram.com/_u/" + instaId);
                    Intent instaIntent = new Intent(Intent.ACTION_VIEW, instaUri);
                    instaIntent.setPackage("com.instagram.android");
                    try {
                        context.startActivity(instaIntent);
                    } catch (ActivityNotFoundException ex) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/" + instaId)));
                    }
                }
            });
        } else if (cta.type == 7) {
            holder.buttonLayout.setVisibility(View.VISIBLE);
            GradientDrawable btnDrawableLink = new GradientDrawable();
            btnDrawableLink.setStroke(1, ContextCompat.getColor(context, R.color.cta_link_border));
            btnDrawableLink.setColor(ContextCompat.getColor(context, R.color.cta_link_background));
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                holder.buttonLayout.setBackgroundDrawable(btnDrawableLink);
            } else {
                holder.buttonLayout.setBackground(btnDrawableLink);
            }
            holder.callText.setTextColor(ContextCompat.getColor(context, R.color.cta_link_text));
            holder.callText.setText(context.getString(R.string.my_component_cta_button_link_call));
            holder.callText.setAllCaps(true);
            holder.icon.setImageResource(R.drawable.ic_link);
            holder.buttonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The value is the full URL itself; AppUtils.isValidUrl decides whether it is
                    // opened or answered with the wrong_url_format toast.
                    String url = cta.value;
                    if (AppUtils.isValidUrl(url)) {
                        Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(urlIntent);
                    } else {
                        Toast.makeText(context, context.getString(R.string.wrong_url_format), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            // An unknown type hides the button and keeps only the description.
            holder.buttonLayout.setVisibility(View.GONE);
        }
        // The row passed in or inflated is returned, now bound to this position's entry.
        return view;
    }

    /**
     * Holds the row's four child views, looked up again on every bind.
     */
    public static final class CtaViewHolder {
        /**
         * The clickable container for the action; its background, visibility and listener change
         * with the entry's type.
         */
        public final RelativeLayout buttonLayout;
        public final TextView callText;
        public final TextView description;
        public final ImageView icon;

        public CtaViewHolder(View view) {
            // Each id must exist in the row layout, otherwise its field is null and binding it in
            // getView throws.
            description = (TextView) view.findViewById(R.id.description);
            buttonLayout = (RelativeLayout) view.findViewById(R.id.cta_button_layout);
            callText = (TextView) view.findViewById(R.id.call_text);
            icon = (ImageView) view.findViewById(R.id.image);
        }
    }
}
