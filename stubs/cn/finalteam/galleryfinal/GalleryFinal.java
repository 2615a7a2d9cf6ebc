/*
 * Stand-in for GalleryFinal's cn.finalteam.galleryfinal.GalleryFinal (the GalleryFinal SDK is not
 * served). It keeps the CoreConfig given to init and, instead of opening picker screens,
 * hands the callback the picture files it finds in the device's picture folders (external storage
 * DCIM and Pictures, searched recursively, .jpg/.jpeg/.png, the photos its camera took among them),
 * newest first, up to FunctionConfig's multi-select limit; with no picture found it reports
 * onHanlderFailure. openCamera takes a new photo through the device's camera app (CameraActivity)
 * and hands back that file.
 */
package cn.finalteam.galleryfinal;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GalleryFinal {

    /** 本替身自己的工作目录（DCIM/GalleryFinal），拍的照片和应用压缩后的图片都放在这里 */
    static final String OWN_FOLDER = "GalleryFinal";
    /** 相机拍的照片的文件名前缀：这些照片属于相册，应用压缩后的图片（img_…）不属于 */
    static final String CAMERA_PREFIX = "IMG";

    private static CoreConfig coreConfig;
    /** 每个文件一个固定的 photoId（进程内） */
    private static final Map<String, Integer> photoIds = new HashMap<String, Integer>();

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }

    /** 等待拍照结果的请求 */
    private static int cameraRequest;
    private static OnHanlderResultCallback cameraCallback;

    public static void init(CoreConfig config) {
        coreConfig = config;
        ownFolder().mkdirs();
    }

    /** 本替身的工作目录：外部存储的 DCIM/GalleryFinal */
    static File ownFolder() {
        return new File(Environment.getExternalStorageDirectory(), "DCIM/" + OWN_FOLDER);
    }

    /**
     * 替身不做编辑、裁剪，不产生缓存文件，所以没有要清理的
     */
    public static void cleanCacheFile() {
    }

    /**
     * 拍照：打开拍照界面（CameraActivity），用设备的相机拍一张，交回这张照片
     */
    public static void openCamera(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        if (callback == null) {
            return;
        }
        if (coreConfig == null) {
            callback.onHanlderFailure(requestCode, "GalleryFinal 未初始化");
            return;
        }
        cameraRequest = requestCode;
        cameraCallback = callback;
        Context context = coreConfig.getContext();
        context.startActivity(new Intent(context, CameraActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * 拍照界面的结果：photo 为拍好的文件，null 时报告 error
     */
    static void cameraDone(File photo, String error) {
        OnHanlderResultCallback callback = cameraCallback;
        cameraCallback = null;
        if (callback == null) {
            return;
        }
        if (photo == null) {
            callback.onHanlderFailure(cameraRequest, error);
            return;
        }
        PhotoInfo info = new PhotoInfo();
        info.setPhotoId(photoId(photo.getAbsolutePath()));
        info.setPhotoPath(photo.getAbsolutePath());
        List<PhotoInfo> result = new ArrayList<PhotoInfo>();
        result.add(info);
        callback.onHanlderSuccess(cameraRequest, result);
    }

    /**
     * 多选：交回最新的图片，最多 FunctionConfig 的多选张数（未设置时用 init 的配置，都未设置时全部）
     */
    public static void openGalleryMuti(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        int max = -1;
        if (config != null) {
            max = config.getMaxSize();
        }
        if (max < 0 && coreConfig != null && coreConfig.getFunctionConfig() != null) {
            max = coreConfig.getFunctionConfig().getMaxSize();
        }
        // A negative or unset limit means no limit. A limit of 0 is passed on as 0, and deliver
        // then reports "没有找到图片" even when pictures exist.
        deliver(requestCode, max < 0 ? Integer.MAX_VALUE : max, callback);
    }

    private static void deliver(int requestCode, int max, OnHanlderResultCallback callback) {
        if (callback == null) {
            return;
        }
        if (coreConfig == null) {
            callback.onHanlderFailure(requestCode, "GalleryFinal 未初始化");
            return;
        }
        List<File> files = new ArrayList<File>();
        findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), files);
        findImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files);
        File[] taken = ownFolder().listFiles();
        for (int i = 0; taken != null && i < taken.length; i++) {
            // Only the top level of this folder is read, matched by a case-sensitive name prefix
            // with no extension check. findImages skips every folder named GalleryFinal, so these
            // files are not listed twice and compressed img_ files stay out.
            if (taken[i].getName().startsWith(CAMERA_PREFIX)) {
                files.add(taken[i]);
            }
        }
        if (files.isEmpty() || max <= 0) {
            callback.onHanlderFailure(requestCode, "没有找到图片");
            return;
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                long l = lhs.lastModified();
                long r = rhs.lastModified();
                return l > r ? -1 : (l < r ? 1 : 0);
            }
        });
        List<PhotoInfo> result = new ArrayList<PhotoInfo>();
        for (int i = 0; i < files.size() && i < max; i++) {
            String path = files.get(i).getAbsolutePath();
            PhotoInfo info = new PhotoInfo();
            info.setPhotoId(photoId(path));
            info.setPhotoPath(path);
            result.add(info);
        }
        callback.onHanlderSuccess(requestCode, result);
    }

    private static void findImages(File dir, List<File> out) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File f : children) {
            if (f.isDirectory()) {
                if (!OWN_FOLDER.equals(f.getName())) {
                    findImages(f, out);
                }
            } else {
                String name = f.getName().toLowerCase();
                if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                    out.add(f);
                }
            }
        }
    }

    private static synchronized int photoId(String path) {
        Integer id = photoIds.get(path);
        if (id == null) {
            // Ids run 1, 2, 3 in the order paths are first seen in this process: a file keeps its
            // id between calls, but ids can differ after a restart.
            id = photoIds.size() + 1;
            photoIds.put(path, id);
        }
        return id;
    }
}
