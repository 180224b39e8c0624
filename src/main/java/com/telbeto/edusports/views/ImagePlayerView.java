package com.telbeto.edusports.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.soundcloud.android.crop.Crop;
import com.telbeto.edusports.R;
import com.telbeto.edusports.activities.MediaPlayerActivity;

import java.io.File;

/**
 * Preview of a picked image, drawn into the container view it is given. Editable, its pencil
 * starts from the fragment either the crop library's picker (9162, when cropEnabled) or, for a
 * shown image file and an installed editor, the image editor (request 4, the file handed through
 * the file provider); removable, its cross takes the preview away. In preview mode a tap shows
 * the image full screen.
 */
public class ImagePlayerView {
    final Activity activity;
    final View container;
    String imagePath;
    Fragment fragment;
    public boolean cropEnabled = true, previewMode = true;
    final ImageView image;
    final View editButton, removeButton;

    public ImagePlayerView(Activity activity, View container, String imagePath) {
        this.activity = activity;
        this.container = container;
        this.imagePath = imagePath;
        ViewGroup group = (ViewGroup) container;
        group.removeAllViews();
        LayoutInflater.from(activity).inflate(R.layout.media_image_player, group, true);
        image = (ImageView) container.findViewById(R.id.ip_image);
        editButton = container.findViewById(R.id.ip_edit);
        removeButton = container.findViewById(R.id.ip_remove);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit();
            }
        });
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                container.setVisibility(View.GONE);
            }
        });
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (previewMode) activity.startActivity(new Intent(activity, MediaPlayerActivity.class)
                        .putExtra("isFromOtherAppDir", 1).putExtra("mediaPath", ImagePlayerView.this.imagePath));
            }
        });
        setImage(imagePath, false, "");
    }

    public void show() {
        container.setVisibility(View.VISIBLE);
    }

    public void setEditable(boolean editable) {
        editButton.setVisibility(editable ? View.VISIBLE : View.GONE);
    }

    public void setEditable(boolean editable, Fragment fragment) {
        this.fragment = fragment;
        setEditable(editable);
    }

    public void attachFragment(boolean editable, Fragment fragment) {
        setEditable(editable, fragment);
    }

    public void setRemovable(boolean removable) {
        removeButton.setVisibility(removable ? View.VISIBLE : View.GONE);
    }

    /** Shows the image at path (temp: a processed copy named name; the path is what counts). */
    public void setImage(String path, boolean temp, String name) {
        imagePath = path;
        if (path != null && new File(path).isFile()) image.setImageBitmap(BitmapFactory.decodeFile(path));
    }

    void edit() {
        if (fragment == null) return;
        if (cropEnabled) {
            fragment.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), Crop.REQUEST_PICK);
        } else if (imagePath != null && new File(imagePath).isFile()) {
            Intent crop = new Intent("com.android.camera.action.CROP").setDataAndType(FileProvider.getUriForFile(activity,
                    "com.telbeto.edusports.fileprovider", new File(imagePath)), "image/*").putExtra("return-data", true)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (crop.resolveActivity(activity.getPackageManager()) != null) fragment.startActivityForResult(crop, 4);
        }
    }
}
