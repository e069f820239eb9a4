/*
 * Stand-in for the Facebook SDK (a sharing service, not rebuilt here): the share dialog is an
 * activity started for result with the content; its answer (extra post_id on RESULT_OK) reaches
 * the registered callback. A photo share shows only when every photo has a bitmap.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;

public class ShareDialog {
    public static final String ACTION_SHARE = "com.facebook.SHARE";
    public static final int REQUEST_CODE = 0xface + 1;
    public static final String EXTRA_POST_ID = "post_id";

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public boolean canShow(ShareContent content) {
        // Photos are judged by bitmap alone, since this SharePhoto has no image URL; the SDK's
        // photos may also be given by URL.
        if (content instanceof SharePhotoContent) {
            SharePhotoContent photoContent = (SharePhotoContent) content;
            for (SharePhoto photo : photoContent.getPhotos()) {
                if (photo.getBitmap() == null) {
                    return false;
                }
            }
            return !photoContent.getPhotos().isEmpty();
        }
        // Any other kind of content, such as video or media, is refused here, while the SDK's
        // dialog can show those too.
        return content instanceof ShareLinkContent;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.ResultHandler<Sharer.Result>(callback) {
            @Override
            protected Sharer.Result success(Intent data) {
                return new Sharer.Result(data.getStringExtra(EXTRA_POST_ID));
            }
        });
    }

    public void show(ShareContent content) {
        Intent intent = new Intent(ACTION_SHARE);
        if (content instanceof ShareLinkContent) {
            ShareLinkContent link = (ShareLinkContent) content;
            intent.setData(link.getImageUrl());
            intent.putExtra("title", link.getContentTitle());
            intent.putExtra("description", link.getContentDescription());
        } else {
            ArrayList<String> captions = new ArrayList<String>();
            for (SharePhoto photo : ((SharePhotoContent) content).getPhotos()) {
                captions.add(photo.getCaption());
            }
            intent.putStringArrayListExtra("captions", captions);
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
