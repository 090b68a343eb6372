package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for Matisse, the image picker: picks through the system's content picker (see
 * SelectionCreator) and reads the picked images back from its result.
 */
public final class Matisse {

    private final Activity mActivity;

    private Matisse(Activity activity) {
        mActivity = activity;
    }

    /** Starts a pick whose result comes back to this activity's onActivityResult. */
    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    /** The URIs picked, from the data of a successful result: one or several. */
    public static List<Uri> obtainResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++)
                uris.add(clip.getItemAt(i).getUri());
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(this, mimeTypes);
    }

    Activity getActivity() {
        return mActivity;
    }
}
