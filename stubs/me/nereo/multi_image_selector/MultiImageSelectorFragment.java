// Small replacement of the multi-image-selector library's fragment: a grid of the device's pictures (and a camera tile) to pick from.
package me.nereo.multi_image_selector;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The host activity implements Callback. Single mode reports the tapped picture; multi mode
 * toggles pictures up to the select count.
 */
public class MultiImageSelectorFragment extends Fragment {

    public interface Callback {
        void onSingleImageSelected(String path);

        void onImageSelected(String path);

        void onImageUnselected(String path);

        void onCameraShot(File imageFile);
    }

    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_SHOW_CAMERA = "show_camera";

    private static final String TAG = MultiImageSelectorFragment.class.getSimpleName();
    private static final int c_RequestCodeCamera = 100;
    private static final int c_RequestCodePermission = 101;
    private static final int c_ModeSingle = 0;

    private final List<String> paths = new ArrayList<>();
    private final Set<String> selected = new HashSet<>();
    private Callback callback;
    private BaseAdapter adapter;
    private boolean showCamera;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        callback = (Callback) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        showCamera = getArguments().getBoolean(EXTRA_SHOW_CAMERA);
        GridView grid = new GridView(getContext());
        grid.setNumColumns(3);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return paths.size() + (showCamera ? 1 : 0);
            }

            @Override
            public String getItem(int position) {
                return showCamera ? (position == 0 ? null : paths.get(position - 1)) : paths.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView image = (ImageView) convertView;
                if (image == null) {
                    image = new ImageView(parent.getContext()) {
                        @Override
                        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
                        }
                    };
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                String path = getItem(position);
                ImageLoader.getInstance().cancelDisplayTask(image);
                if (path == null) {
                    image.setImageResource(android.R.drawable.ic_menu_camera);
                } else {
                    ImageLoader.getInstance().displayImage("file://" + path, image);
                }
                // A picked picture is only shown at half opacity here; the library's grid draws a
                // check mark and a mask over it.
                image.setAlpha(selected.contains(path) ? 0.5f : 1f);
                return image;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> onItemTapped((String) adapter.getItem(position)));
        loadPictures();
        return grid;
    }

    private void onItemTapped(String path) {
        if (path == null) {
            openCamera();
        } else if (getArguments().getInt(EXTRA_SELECT_MODE) == c_ModeSingle) {
            callback.onSingleImageSelected(path);
        } else if (selected.remove(path)) {
            callback.onImageUnselected(path);
        } else if (selected.size() < getArguments().getInt(EXTRA_SELECT_COUNT)) {
            selected.add(path);
            callback.onImageSelected(path);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Fills the grid from the device's pictures, newest first, once the read permission is given.
     */
    private void loadPictures() {
        String permission = Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_IMAGES" : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{permission}, c_RequestCodePermission);
            return;
        }
        paths.clear();
        // All of the device's pictures go into one grid here, with no folder picker, unlike the
        // library, which can show one album at a time.
        Cursor cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                if (cursor.getString(0) != null) {
                    paths.add(cursor.getString(0));
                }
            }
            cursor.close();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == c_RequestCodePermission && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadPictures();
        }
    }

    private void openCamera() {
        // No EXTRA_OUTPUT file is passed, so the camera answers only a small preview bitmap,
        // unlike the library, which has the camera write the full photo to a temp file.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getActivity().getPackageManager()) == null) {
            Toast.makeText(getActivity(), "No camera app found", Toast.LENGTH_SHORT).show();
            return;
        }
        startActivityForResult(intent, c_RequestCodeCamera);
    }

    /**
     * The camera answers a small picture in the "data" extra; it is saved to the cache dir and
     * that file is reported.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != c_RequestCodeCamera || resultCode != Activity.RESULT_OK || data == null || data.getExtras() == null) {
            return;
        }
        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
        if (bitmap == null) {
            return;
        }
        File file = new File(getActivity().getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.w(TAG, "fail to save camera picture", e);
            return;
        }
        callback.onCameraShot(file);
    }
}
