package app.result;

import com.vallera.branovan.android.client.whitelabel.lib.WhiteLabelApplication;
import com.vallera.branovan.android.client.whitelabel.lib.utils.BooleanCallback;

import app.factory.ObjectFactory;

/**
 * Outcome of a permission request, handed on per mode.
 * 3: storage permission for saving an image (ImageMenuClickListener): once granted the image is
 * downloaded; a refusal does nothing.
 */
public final class ResultCallbackAdapter implements BooleanCallback {
    public final ObjectFactory helper;
    public final String url;
    public final WhiteLabelApplication application;
    public final int mode;

    public ResultCallbackAdapter(final ObjectFactory helper, final String url, final WhiteLabelApplication application, final int mode) {
        this.helper = helper;
        this.url = url;
        this.application = application;
        this.mode = mode;
    }

    @Override
    public void onResult(final boolean granted) {
        switch (mode) {
            case 3:
                if (granted) {
                    helper.downloadFile(application, url);
                }
                break;
            default:
                break;
        }
    }
}
