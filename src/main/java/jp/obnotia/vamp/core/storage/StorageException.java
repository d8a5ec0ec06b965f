package jp.obnotia.vamp.core.storage;

/**
 * ファイルの保存に失敗したことを表す例外です。
 */
public class StorageException extends Exception {
    public StorageException(String message) {
        super(message);
    }

    public StorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
