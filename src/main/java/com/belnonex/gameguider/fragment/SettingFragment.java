/*
 * Runs the settings screen. It shows the logged-in user's avatar, nickname and email, the image
 * cache size and the app version, and sends each row tap to an editing activity, a share action,
 * cache clearing or a version check. Network work goes through DataProvider and ImageUpLoader,
 * which both take this fragment as their callback. Results come back through handleActionSuccess,
 * handleActionError and handleActionFinish, keyed by action name. Changing the avatar is a chain:
 * a camera or gallery pick returns in onActivityResult, a thumbnail is uploaded, the returned Pic
 * is held, and a second request saves it to the profile.
 */
package com.belnonex.gameguider.fragment;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnonex.gameguider.Constants;
import com.belnonex.gameguider.MainApplication;
import com.belnonex.gameguider.activity.FeedBackActivity;
import com.belnonex.gameguider.activity.MainActivity;
import com.belnonex.gameguider.activity.ModifyEmailActivity;
import com.belnonex.gameguider.activity.ModifyNickNameActivity;
import com.belnonex.gameguider.activity.ModifyPwdActivity;
import com.belnonex.gameguider.activity.base.BaseActivity;
import com.belnonex.gameguider.helpers.BitmapHelper;
import com.belnonex.gameguider.helpers.CommonFuncationHelper;
import com.belnonex.gameguider.helpers.FileHelper;
import com.belnonex.gameguider.helpers.PicPattern;
import com.belnonex.gameguider.helpers.PreferenceHelper;
import com.belnonex.gameguider.model.CheckVersion;
import com.belnonex.gameguider.model.Pic;
import com.belnonex.gameguider.model.UserInfo;
import com.belnonex.gameguider.net.ImageUpLoader;
import com.belnonex.gameguider.net.ImageViewLoader;
import com.belnonex.gameguider.provider.DataProvider;
import com.belnonex.gameguider.view.CircleImageView;
import com.belnonex.gameguider.view.MyDialog;

import java.io.File;

import mhxy.com.kkp.gl.R;

/**
 * Listens to shared preferences so that user info edited on other screens can be repainted here
 * through the "refreshUserInfo" flag.
 */
public class SettingFragment extends BaseFragment implements SharedPreferences.OnSharedPreferenceChangeListener
{

    /**
     * Spacer under the system status bar, made visible only on KitKat and later.
     */
    private View statubar;
    private ImageView navigationDrawImageView;
    private RelativeLayout userlogoLayout;
    private RelativeLayout nickNameLayout;
    private RelativeLayout emailLayout;
    private RelativeLayout pwdLayout;
    private RelativeLayout friendsLayout;
    private RelativeLayout pengyouquanLayout;
    private RelativeLayout feedbackLayout;
    private RelativeLayout clearcacheLayout;
    private RelativeLayout versionLayout;
    private LinearLayout userInfoLayout;

    private CircleImageView userlogo;
    private TextView nickTextView;
    private TextView emailTextView;
    private TextView cacheTextView;
    private TextView versionTextView;

    private ImageViewLoader imageViewLoader;
    private DataProvider provider;

    private ImageUpLoader imageUpLoader;

    /**
     * Millisecond timestamp that names the camera output file. It is written when the camera is
     * launched and read back in onActivityResult to find the same file, so both must see the same
     * value.
     */
    private long photoTime;
    /**
     * Written only by cropImage, as the path for a cropped output file.
     */
    private String picCorePath;

    /**
     * Carries the uploaded Pic from the upload success to the later profile update success, where
     * it becomes the user's logo.
     */
    private Pic peddingPic;

    /**
     * Kept so onDestroyView can unregister the same instance that initListener registered.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener refreshListener;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment machinery attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void initViewFromXML()
    {
        // getView() is non-null only after onCreateView has returned, so this lookup must run
        // after it.
        statubar = getView().findViewById(R.id.statubar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            statubar.setVisibility(View.VISIBLE);
        }
        navigationDrawImageView = (ImageView) getView().findViewById(R.id.navigation_draw);
        userlogoLayout = (RelativeLayout) getView().findViewById(R.id.layout_setting_fragment_userlogo);
        nickNameLayout = (RelativeLayout) getView().findViewById(R.id.layout_setting_fragment_nickname);
        emailLayout = (RelativeLayout) getView().findViewById(R.id.layout_setting_fragment_email);
        pwdLayout = (RelativeLayout) getView().findViewById(R.id.layout_setting_fragment_pwd);
        friendsLayout = (RelativeLayout) getView().findViewById(R.id.layout_setting_fragment_sharefriend);
        pengyouquanLayout = (RelativeLayout) getView().findViewById(R.id.layout_setting_fragment_sharepengyouquan);
        feedbackLayout = (RelativeLayout) getView().findViewById(R.id.layout_setting_fragment_feedback);
        clearcacheLayout = (RelativeLayout) getView().findViewById(R.id.layout_setting_fragment_clearcache);
        versionLayout = (RelativeLayout) getView().findViewById(R.id.layout_setting_fragment_version);
        userInfoLayout = (LinearLayout) getView().findViewById(R.id.linear_setting_fragment_userinfo);

        userlogo = (CircleImageView) getView().findViewById(R.id.imageview_fragment_setting_userlogo);
        nickTextView = (TextView) getView().findViewById(R.id.text_fragment_setting_nick);
        emailTextView = (TextView) getView().findViewById(R.id.text_fragment_setting_email);
        cacheTextView = (TextView) getView().findViewById(R.id.text_fragment_setting_imagecache);
        versionTextView = (TextView) getView().findViewById(R.id.text_fragment_setting_version);
    }

    @Override
    public void initData()
    {
        // The loader is a shared instance, while the uploader and provider are built here with
        // this fragment as their result callback.
        imageViewLoader = ImageViewLoader.getinstance(mActivity);
        imageUpLoader = new ImageUpLoader(this);
        provider = new DataProvider(mActivity, this);
    }

    @Override
    public void fillView()
    {
        //用户已经登陆
        if (PreferenceHelper.getBoolean("islogin", false))
        {
            userInfoLayout.setVisibility(View.VISIBLE);
            if (((MainApplication) mActivity.getApplicationContext()).getUserInfo() != null)
            {
                UserInfo userInfo = ((MainApplication) mActivity.getApplicationContext()).getUserInfo();
                imageViewLoader.loadImageFromUrl(userlogo, PicPattern.displayUrl(userInfo.getPicsrc(), PicPattern.UserLogo));
                nickTextView.setText(userInfo.getNick());
                // Concatenating with an empty string always yields a String, so a null email is
                // shown as the text "null".
                emailTextView.setText(userInfo.getEmail() + "");
            }
        } else
        {
            userInfoLayout.setVisibility(View.GONE);
        }
        // The cache size is measured by walking the folder on every fillView call, then formatted
        // for display by FileHelper.
        long size = FileHelper.getFolderSize(new File(Constants.ImageCachePath));
        String sizeString = FileHelper.getFormatSize(size);
        cacheTextView.setText(sizeString);
        versionTextView.setText(CommonFuncationHelper.getVersionName(mActivity));
    }

    @Override
    public void initListener()
    {
        // Held in a field: the preferences keep listeners only weakly.
        PreferenceHelper.registerOnPrefChangeListener(refreshListener = new SharedPreferences.OnSharedPreferenceChangeListener()
        {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
            {
                // Acts only when the key is "refreshUserInfo" and the flag is true, then delegates
                // to the fragment's own handler. This listener lives from initListener to
                // onDestroyView, so it also fires while the fragment is paused. While resumed, the
                // fragment is registered as well, and the refresh runs twice per change.
                if ("refreshUserInfo".equals(key))
                {
                    if (PreferenceHelper.getBoolean("refreshUserInfo", false))
                    {
                        SettingFragment.this.onSharedPreferenceChanged(sharedPreferences, key);
                    }
                }
            }
        });


        // The host activity must be a MainActivity here, or the cast fails when the icon is
        // tapped.
        navigationDrawImageView.setOnClickListener
                (
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                ((MainActivity) mActivity).openPane();
                            }
                        }
                );


        userlogoLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showPhotoDialog();
            }
        });

        nickNameLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                UserInfo userInfo = ((MainApplication) mActivity.getApplicationContext()).getUserInfo();
                Intent intent = new Intent(mActivity, ModifyNickNameActivity.class);
                // With no cached UserInfo, a null extra is passed and the edit screen starts
                // without a current nickname.
                intent.putExtra("nick", userInfo == null ? null : userInfo.getNick());
                startActivity(intent);
            }
        });

        emailLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                UserInfo userInfo = ((MainApplication) mActivity.getApplicationContext()).getUserInfo();
                Intent intent = new Intent(mActivity, ModifyEmailActivity.class);
                // Same pattern as the nickname row: the current email, or null, travels as the
                // "email" extra.
                intent.putExtra("email", userInfo == null ? null : userInfo.getEmail());
                startActivity(intent);
            }
        });

        pwdLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(mActivity, ModifyPwdActivity.class);
                startActivity(intent);
            }
        });

        // Share data has to be set on the activity before shareWeChat, which reads it; the moments
        // row below follows the same order.
        friendsLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((BaseActivity) mActivity).setShareData
                        ("分享给微信好友",
                                "http://piccn.xingyun.cn/media/users/post/019/39/100200888438_193985.jpg",
                                "http://baidu.com");
                ((BaseActivity) mActivity).shareWeChat();
            }
        });

        pengyouquanLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((BaseActivity) mActivity).setShareData
                        ("分享至朋友圈",
                                "http://piccn.xingyun.cn/media/users/post/019/39/100200888438_193985.jpg",
                                "http://baidu.com");
                ((BaseActivity) mActivity).shareWechatMoments();
            }
        });

        feedbackLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(mActivity, FeedBackActivity.class);
                startActivity(intent);
            }
        });

        clearcacheLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showDeleteImageCache();
            }
        });

        versionLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The answer returns asynchronously as the "checkVersion" action in
                // handleActionSuccess.
                provider.checkVersion();
            }
        });
    }

    private void showPhotoDialog()
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        final AlertDialog dialog = builder.create();
        // The dialog is shown before setContentView because an AlertDialog installs its own layout
        // when first shown, which would replace a view set earlier.
        dialog.show();

        View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_photo, null);

        TextView paizhao = (TextView) view.findViewById(R.id.text_paizhao_dialog);
        TextView zhaopian = (TextView) view.findViewById(R.id.text_zhaopian_dialog);

        zhaopian.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                galleryIntent.setType("image/*");
                // Request code 4 tells onActivityResult that the result came from the gallery
                // picker.
                startActivityForResult(galleryIntent, 4);
            }
        });

        paizhao.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera is told to write to a file under CameraTempFilePath, and the launch
                // is gated on external storage being mounted; otherwise only a toast appears.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                {
                    // The stamp is taken just before launch. For a stamp T, the photo is expected
                    // at CameraTempFilePath + T + ".jpg", and onActivityResult checks exactly that
                    // name.
                    photoTime = System.currentTimeMillis();
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Constants.CameraTempFilePath + photoTime + ".jpg")));
                    // Request code 3 marks a camera result.
                    startActivityForResult(cameraIntent, 3);
                } else
                {
                    Toast.makeText(mActivity, "请检查内存卡", 1500).show();
                }
            }
        });

        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // The dialog is one fifth of the display height at full display width; a 1920-pixel-tall
        // screen gives 1920 * 1 / 5 = 384 pixels.
        lp.height = mActivity.getWindowManager().getDefaultDisplay().getHeight() * 1 / 5; // 高度
        lp.width = mActivity.getWindowManager().getDefaultDisplay().getWidth(); // 宽度
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.fromButtomDialog);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Success is judged by the outcome rather than by resultCode. A cancelled camera leaves no
        // file, and a cancelled gallery pick brings null data, so picPath stays empty and nothing
        // is uploaded.
        String picPath = "";
        if (requestCode == 3)
        {
            if (FileHelper.checkFileExists(Constants.CameraTempFilePath, photoTime + ".jpg"))
            {
                picPath = Constants.CameraTempFilePath + photoTime + ".jpg";
            }
        } else if (data != null && requestCode == 4)
        {
            mActivity.getContentResolver();
            // The content Uri from the picker is resolved to a file path through the MediaStore
            // DATA column, because the thumbnail helper works on paths.
            Uri originalUri = data.getData();
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = mActivity.managedQuery(originalUri, proj, null, null, null);
            if (cursor != null)
            {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                picPath = cursor.getString(column_index);
            }
        }
        // Covers both an untouched empty path and a null column value returned by the cursor.
        if (picPath != null && !picPath.equals(""))
        {
            // A thumbnail is made from the picked file and uploaded. The upload reports back as
            // "uploadImage", and handleActionFinish closes the progress dialog shown next.
            imageUpLoader.uploadImage(new File(BitmapHelper.getThumbUploadPath(picPath, "uploaduserlogo", 280)));
            ((BaseActivity) mActivity).showProgressDialog("图片上传中");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // Both the flag and the key must match, so changes to other keys are ignored and clearing
        // the flag to false repaints nothing.
        if (PreferenceHelper.getBoolean("refreshUserInfo", false))
        {
            if ("refreshUserInfo".equals(key))
            {
                UserInfo userInfo = ((MainApplication) mActivity.getApplicationContext()).getUserInfo();
                if (userInfo != null)
                {
                    // Repaints from the application's current UserInfo, not from the preference
                    // itself, which only signals that something changed.
                    imageViewLoader.loadImageFromUrl(userlogo, PicPattern.displayUrl(userInfo.getPicsrc(), PicPattern.UserLogo));
                    nickTextView.setText(userInfo.getNick());
                    emailTextView.setText(userInfo.getEmail() + "");
                }
                // The flag stays set: MainActivity's header repaints on it and clears it.
            }
        }
    }

    public void showDownDialog(final String downUrl)
    {
        MyDialog.Builder builder = new MyDialog.Builder(mActivity);
        builder.setTitle("更新");
        builder.setMessage("下载更新？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The download is handed to the system DownloadManager, which runs it outside the
                // app. No destination is set, so the system's default location is used.
                DownloadManager downloadManager = (DownloadManager) mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
                Uri uri = Uri.parse(downUrl);
                DownloadManager.Request request = new DownloadManager.Request(uri);
                request.setTitle("游戏攻略更新中");

                downloadManager.enqueue(request);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        MyDialog dialog = builder.create();
        // Touches outside cannot dismiss it; the user must pick one of the two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    public void showDeleteImageCache()
    {
        MyDialog.Builder builder = new MyDialog.Builder(mActivity);
        builder.setMessage("清除图片缓存？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                ((BaseActivity) mActivity).showProgressDialog("缓存清理中");
                // Deletion runs inline on the click, between showing and dismissing the progress
                // dialog, so both happen within this one call.
                FileHelper.deleteFolderFile(Constants.ImageCachePath, false);
                ((BaseActivity) mActivity).dismissProgressDialog();
                // The size text is blanked rather than measured again; the next fillView call
                // shows the real size.
                cacheTextView.setText("");
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        MyDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    public void cropImage(Uri uri, int requestCode)
    {

        picCorePath = Constants.CameraTempFilePath + System.currentTimeMillis() + ".jpg";

        // The aspect ratio is set equal to the output size, so the crop box always matches the
        // saved image; with no stored preferences both sides are 300, giving a 300 by 300 square.
        int aspectX = PreferenceHelper.getInt("pictureWidth", 300);
        int outputX = aspectX;
        int outputY = PreferenceHelper.getInt("pictureHeight", 300);
        int aspectY = outputY;
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", false);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The fragment itself listens only between onResume and onPause, unlike refreshListener.
        PreferenceHelper.registerOnPrefChangeListener(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        PreferenceHelper.unregisterOnPrefChangeListener(this);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        PreferenceHelper.unregisterOnPrefChangeListener(refreshListener);
    }

    @Override
    public void handleActionSuccess(String actionName, Object object)
    {
        super.handleActionSuccess(actionName, object);
        // Step one of the avatar chain: the uploaded Pic is stored, and its source is sent to the
        // profile through the provider, which answers as "modifyUesrLogo".
        if (actionName.equals("uploadImage"))
        {
            Pic pic = (Pic) object;
            peddingPic = pic;
            provider.modifyUesrLogo(pic.getPicsrc());
        } else if (actionName.equals("modifyUesrLogo"))
        {
            Toast.makeText(mActivity, "头像修改成功", 1000).show();
            ((MainApplication) mActivity.getApplication()).getUserInfo().setPicsrc(peddingPic);

            imageViewLoader.loadImageFromUrl(userlogo, peddingPic.getUserLogoUrl());
        } else if (actionName.equals("checkVersion"))
        {
            CheckVersion checkVersion = (CheckVersion) object;
            // A value of 1 means a newer build exists and its download URL is offered; any other
            // value is treated as already up to date.
            if (checkVersion.getHasnewversion() == 1)
            {
                showDownDialog(checkVersion.getDownloadurl());
            } else
            {
                Toast.makeText(mActivity, "已经是最新版本了", 1000).show();
            }
        }
    }

    @Override
    public void handleActionError(String actionName, Object object)
    {
        super.handleActionError(actionName, object);
        // Only upload failures get a toast here; other failed actions are left to the base class.
        if (actionName.equals("uploadImage"))
        {
            Toast.makeText(mActivity, "图片上传失败", 1000).show();
        }
    }

    @Override
    public void handleActionFinish(String actionName, Object object)
    {
        super.handleActionFinish(actionName, object);
        // The finish callback closes the progress dialog after both success and failure, so it
        // must not be closed in the success or error branches as well.
        if (actionName.equals("uploadImage"))
        {
            ((BaseActivity) mActivity).dismissProgressDialog();
        }
    }


}
