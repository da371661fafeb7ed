/*
 * Lets the user choose a body-part picture and returns it to the caller. The list holds a gallery
 * tile first, then the background_path passed in, then the body parts from the cached meta_data
 * JSON. Tapping an ordinary entry returns its path as body_parts_path, while the gallery tile or
 * the camera button leads through permission checks to the gallery or camera, then to
 * CropActivity. cameraImageFile is shared by every route: the camera writes into it, a gallery
 * pick replaces it, openCrop reads it, and onSaveInstanceState keeps its path. A finished crop
 * returns both image_path and crop_path.
 */
package com.hd.fashion;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.android.objects.MetaDataCategory;
import com.google.gson.Gson;
import com.hd.fashion.adapters.BodyPartsAdapter;
import com.hd.fashion.ads.AppConstants;
import com.hd.fashion.ads.AppUtils;
import com.hd.fashion.ads.Logger;
import com.hd.fashion.ads.UriPathResolver;
import com.hd.fashion.typetoken.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.hd.fashion.mehndi.designs.all.types.R;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class BodyGalleryActivity extends AdActivity {
    private String logTag = "BodyGalleryActivity";
    private String metaDataJson;
    private MetaDataCategory metaData;
    private Type responseType;
    /**
     * Picture to be cropped next, whether it came from the camera or the gallery; openCrop only
     * proceeds when this file exists.
     */
    private File cameraImageFile;
    private ArrayList<String> bodyParts = new ArrayList<>();
    private BodyPartsAdapter bodyPartsAdapter;
    private RecyclerView bodyPartsRecycler;
    /**
     * Optional path passed in by the caller; listed second, after the gallery tile.
     */
    private String backgroundPath;
    ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_body_parts);
        // The camera may outlive this screen; the file it writes to comes back with the state.
        if (savedInstanceState != null && savedInstanceState.getString("camera_image_path") != null) {
            cameraImageFile = new File(savedInstanceState.getString("camera_image_path"));
        }

        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("background_path")) {
            backgroundPath = getIntent().getExtras().getString("background_path");
        }

        initImageLoader();
        loadBodyParts();

        bodyPartsRecycler = (RecyclerView) findViewById(R.id.list_body_parts);
        bodyPartsRecycler.setLayoutManager(new LinearLayoutManager(getHostActivity(), LinearLayoutManager.VERTICAL, false));
        bodyPartsAdapter = new BodyPartsAdapter(imageLoader);
        bodyPartsRecycler.setAdapter(bodyPartsAdapter);
        bodyPartsAdapter.setPaths(bodyParts);
        bodyPartsRecycler.setHasFixedSize(true);
        bodyPartsAdapter.setListener(new BodyPartsAdapter.BodyPartClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                try {
                    String body_parts_path = (String) view.getTag();
                    if (body_parts_path != null && body_parts_path.length() != 0) {
                        if (body_parts_path.startsWith("drawable://")) {
                            openGalleryOrRequestPermission();
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("body_parts_path", body_parts_path);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                } catch (Exception e) {
                    Logger.logError(e);
                }
            }
        });

        ImageView cancelButton = (ImageView) findViewById(R.id.img_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ImageView cameraButton = (ImageView) findViewById(R.id.img_camera);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCameraOrRequestPermission();
            }
        });
        if (AppUtils.isNetworkAvailable(getHostActivity())) {
            loadBannerAd();
            processDirectAdIfNeeded();
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /*---------------------------* Get the image loader instance *-----------------------*/
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /*---------------------------* Load Body Parts Data Array List from cached meta data *-----------------------*/
    private void loadBodyParts() {
        // Rebuilds the list in a fixed order: the gallery tile, then backgroundPath if it is
        // non-empty, then the meta_data body parts. With no meta_data and no background, the list
        // holds only the tile.
        bodyParts.clear();
        bodyParts.add("drawable://" + R.drawable.ic_gallery);
        if (backgroundPath != null && backgroundPath.length() != 0) {
            bodyParts.add(backgroundPath);
        }
        if (!AppUtils.getString(getHostActivity(), "meta_data", "").isEmpty()) {
            metaDataJson = AppUtils.getString(getHostActivity(), "meta_data", "");
            if (metaDataJson != null && metaDataJson.length() > 0) {
                Logger.log(logTag, "response:" + metaDataJson);
                responseType = new TypeToken<MetaDataCategory>() {
                }.getType();
                metaData = new Gson().fromJson(metaDataJson, responseType);
                if (metaData != null && metaData.bodyPartsDatas != null && !metaData.bodyPartsDatas.isEmpty()) {
                    Logger.log(logTag, "body_parts ArrayList:" + metaData.bodyPartsDatas.size());
                    bodyParts.addAll(metaData.bodyPartsDatas);
                }
            }
        }
    }

    /*---------------------------*
     * Open Gallery only after checking STORAGE permissions
     *-----------------------------------*/
    private void openGalleryOrRequestPermission() {
        // With storage permission, the gallery opens; otherwise permission is requested with
        // requestCodeNine and resumed in onRequestPermissionsResult.
        if (hasStoragePermissions()) {
            openGallery();
        } else {
            requestStoragePermissions(AppConstants.requestCodeNine);
        }
    }

    /*---------------------------* Open Mobile Camera to take single picture *---------------------------*/
    public void openCameraOrRequestPermission() {
        // The camera also depends on storage permission, because the photo is written to a file;
        // requestCodeEight lets the callback tell which action to resume.
        if (!hasStoragePermissions()) {
            requestStoragePermissions(AppConstants.requestCodeEight);
        } else {
            try {
                openCamera();
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
    }

    // override callback after permissions requested
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Each request code resumes the action that asked for it, re-entering the checking method
        // so a still-missing permission is requested again.
        if (requestCode == AppConstants.requestCodeNine) {
            if (hasStoragePermissions()) {
                openGalleryOrRequestPermission();
            }
        } else if (requestCode == AppConstants.requestCodeEight) {
            if (hasStoragePermissions()) {
                openCameraOrRequestPermission();
            }
        }
    }

    /*-------------------------* Open mobile camera *---------------------------*/
    public void openCamera() {

        // Creates the target file before launching and passes it as EXTRA_OUTPUT, so the photo
        // lands in cameraImageFile and the result for 222 only needs to check that file.
        try {

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);


            cameraIntent.putExtra(MediaStore.EXTRA_FINISH_ON_COMPLETION, true);

            Uri fileUri = null;
            cameraImageFile = AppUtils.createImageFile();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Logger.log(logTag, "SDK >= N " + Build.VERSION_CODES.N);
                fileUri = FileProvider.getUriForFile(getApplicationContext(),
                        getApplicationContext().getPackageName() + ".provider",
                        cameraImageFile);
            } else {
                Logger.log(logTag, "SDK: " + Build.VERSION.SDK_INT);
                fileUri = Uri.fromFile(cameraImageFile);
            }
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(cameraIntent, 222);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /*-------------------------* Open Mobile Gallery to choose single picture *---------------------------*/
    public void openGallery() {
        // Opens any app that handles ACTION_GET_CONTENT for one image; the choice comes back under
        // request code 333.
        try {
            Intent pickIntent = new Intent();
            pickIntent.setType("image/*");
            pickIntent.setAction(Intent.ACTION_GET_CONTENT);
            pickIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivityForResult(pickIntent, 333);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        File file;
        Uri fileUri;
        String selectedImagePath;
        if (requestCode == 222) {
            if (resultCode == RESULT_OK) {
                // The file given as EXTRA_OUTPUT is preferred; the URI in data is only a fallback
                // when that file is missing. Either way openCrop runs, and it shows a toast if
                // nothing usable was found.
                if (cameraImageFile != null && cameraImageFile.exists()) {
                    // nothing to do, camera file is fine
                } else if (data != null && data.getData() != null) {
                    fileUri = data.getData();
                    Logger.log(logTag, "fileUri Temp : " + fileUri.getPath());
                    selectedImagePath = UriPathResolver.getPath(getHostActivity(), fileUri);
                    if (selectedImagePath != null && selectedImagePath.length() != 0) {
                        file = new File(selectedImagePath);
                        Logger.log(logTag, "fileUri : " + file.getAbsolutePath());
                        cameraImageFile = file;
                    }
                }
                openCrop();
            }
        } else if (requestCode == 333) {
            if (resultCode == RESULT_OK) {
                // Cleared so that a path that cannot be resolved reaches openCrop as null, showing
                // the toast rather than cropping an earlier camera shot.
                cameraImageFile = null;
                if (data != null && data.getData() != null) {
                    fileUri = data.getData();
                    Logger.log(logTag, "tmp_fileUri : " + fileUri.getPath());
                    selectedImagePath = UriPathResolver.getPath(getHostActivity(), fileUri);
                    if (selectedImagePath != null && selectedImagePath.length() != 0) {
                        Logger.log(logTag, "selectedImagePath : " + selectedImagePath);
                        file = new File(selectedImagePath);
                        Logger.log(logTag, "fileUri : " + file.getAbsolutePath());
                        cameraImageFile = file;
                    }
                }
                openCrop();
            }
        } else if (requestCode == 218) {
            if (resultCode == RESULT_OK) {
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("crop_path") && data.getExtras().containsKey("image_path")) {
                    // getting path from back navigation crop image screen
                    String croppedImagePath = data.getStringExtra("crop_path");
                    String originalImagePath = data.getStringExtra("image_path");
                    if (croppedImagePath != null && croppedImagePath.length() != 0 && originalImagePath != null && originalImagePath.length() != 0) {
                        Logger.log(logTag, "crop_path::" + croppedImagePath);
                        Logger.log(logTag, "image_path::" + originalImagePath);
                        try {
                            Intent intent = new Intent();
                            intent.putExtra("image_path", originalImagePath);
                            intent.putExtra("crop_path", croppedImagePath);
                            setResult(RESULT_OK, intent);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Pairs with the restore at the top of onCreate, so a camera result that arrives after the
     * screen is recreated can still find its file.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraImageFile != null) {
            outState.putString("camera_image_path", cameraImageFile.getAbsolutePath());
        }
    }

    /*---------------------------* Open Crop Activity to crop selected picture *---------------------------*/
    public void openCrop() {

        // Shared by the camera and gallery results: crops whatever cameraImageFile points to
        // through startActivityWithAd with request code 218, or shows a toast if the file is null
        // or gone.
        if (cameraImageFile != null && cameraImageFile.exists()) {
            String selectedImagePath = cameraImageFile.getAbsolutePath();
            Logger.log(logTag, "file_path::" + selectedImagePath);
            Intent cropIntent = new Intent(getHostActivity(), CropActivity.class);
            cropIntent.putExtra("image_uri", selectedImagePath);
            startActivityWithAd(getHostActivity(), cropIntent, 218);
        } else {
            AlertUtils.showToast(getHostActivity(), getString(R.string.msg_picture_not_exist_in_memory_card));
        }
    }

    /**
     * Drops the held state and detaches the adapter; super.onDestroy runs even if one of the steps
     * throws.
     */
    @Override
    public void onDestroy() {
        try {
            metaDataJson = null;
            responseType = null;
            metaData = null;
            cameraImageFile = null;
            bodyParts.clear();
            bodyPartsAdapter.clear();
            bodyPartsRecycler.removeAllViewsInLayout();
            bodyPartsRecycler.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
