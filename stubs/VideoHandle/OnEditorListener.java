// Stand-in for EpMedia's VideoHandle (not served): the result of EpEditor.exec.
package VideoHandle;

public interface OnEditorListener {
    void onSuccess();

    void onFailure();

    /** 0..1 of the output written. */
    void onProgress(float progress);
}
