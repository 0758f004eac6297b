/*
 * Passes ScrollCallback events straight to a platform ScrollFeedbackProvider created for one
 * NestedScrollView, which gives feedback for scroll progress and scroll limits.
 */
package unnamed;

import android.view.ScrollFeedbackProvider;

import androidx.core.widget.NestedScrollView;

public final class ScrollFeedbackAdapter implements ScrollCallback {
    public final ScrollFeedbackProvider provider;

    public ScrollFeedbackAdapter(NestedScrollView scrollView) {
        this.provider = ScrollFeedbackProvider.createProvider(scrollView);
    }

    @Override
    public final void onScrollLimit(int axes, int direction, boolean isEdge, int inputSource) {
        // The argument order differs from this method's own: the provider takes inputSource before
        // isEdge.
        this.provider.onScrollLimit(axes, direction, inputSource, isEdge);
    }

    @Override
    public final void onScrollProgress(int axes, int direction, int inputSource, int progressPx) {
        this.provider.onScrollProgress(axes, direction, inputSource, progressPx);
    }
}
