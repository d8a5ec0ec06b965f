package jp.obnotia.vamp.core.storage;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 画像をキャッシュディレクトリにJPEGで保存します。
 */
public class ImageStorage {
    private final File directory;

    private ImageStorage(File directory) {
        this.directory = directory;
    }

    public static ImageStorage getInstance(Context context) {
        return new ImageStorage(new File(context.getCacheDir(), "images"));
    }

    /**
     * @param bitmap   保存する画像
     * @param fileName ファイル名。パスの場合は最後の名前だけを使います
     * @throws StorageException 画像が無い場合、書き込めない場合
     */
    public void saveBitmap(Bitmap bitmap, String fileName) throws StorageException {
        if (bitmap == null) {
            throw new StorageException("bitmap is null.");
        }
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new StorageException("can't create " + directory);
        }
        try (FileOutputStream out = new FileOutputStream(getFilePath(fileName))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new StorageException("can't write " + fileName, e);
        }
    }

    public String getFilePath(String fileName) {
        return new File(directory, new File(fileName).getName()).getPath();
    }
}
