package jp.obnotia.vamp.mediation;

public interface InitializationListener {
    void onSuccess();
}
