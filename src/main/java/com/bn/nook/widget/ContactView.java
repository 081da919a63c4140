package com.bn.nook.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bn.nook.db.ContactInfo;
import com.bn.nook.email.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * A contact's picture.
 */
public class ContactView extends ImageView {

    public ContactView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the picture at the contact's photo URL where the device can open it, else the generic
     * contact icon.
     */
    public void setContactInfo(ContactInfo contactInfo) {
        Bitmap picture = null;
        // contactInfo must not be null; a null or empty URL skips loading.
        String url = contactInfo.getPhotoUrl();
        if (!TextUtils.isEmpty(url)) {
            // Any URI the resolver can open works; the stream closes on every path.
            try (InputStream in = getContext().getContentResolver().openInputStream(Uri.parse(url))) {
                // A stream that isn't an image gives null, which falls through to the generic
                // icon.
                picture = BitmapFactory.decodeStream(in);
            } catch (IOException | RuntimeException e) {
                // not a picture the device can open
            }
        }
        if (picture != null) {
            setImageBitmap(picture);
        } else {
            setImageResource(R.drawable.contact_generic_icon);
        }
    }
}
