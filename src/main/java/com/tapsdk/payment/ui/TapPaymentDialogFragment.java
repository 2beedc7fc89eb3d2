/*
 * Hosts a cashier page in a dialog. newInstance stores the page URL and an authorized domain in
 * the arguments; onCreateView builds a JavaScript-enabled WebView that loads that URL and exposes
 * CashierBridge. Each bridge method passes the page's verdict to finish, which moves to the main
 * thread, reports to the WebPayCallback if one is set, and dismisses in every case. If
 * setWebPayCallback has not been called by the time the page answers, the outcome is dropped but
 * the dialog still closes.
 */
package com.tapsdk.payment.ui;

import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Collections;

/**
 * Shows the cashier page in a WebView; the page reports the outcome through the JavaScript
 * interface "TapPayment", which hands it to the WebPayCallback and closes the dialog.
 */
public class TapPaymentDialogFragment extends DialogFragment {
    private static final String ARG_URL = "url";
    private static final String ARG_WX_DOMAIN = "wx_authorized_domain_name";
    private static final String WX_PAY_HOST = "wx.tenpay.com";

    private WebPayCallback webPayCallback;

    public interface WebPayCallback {
        void payFail(String code, String result);

        void userCancel(String result);

        void paySuccess(String result);
    }

    /**
     * The values go into the arguments Bundle so a fragment recreated by the system keeps them;
     * the callback lives only in a field and is not kept.
     */
    public static TapPaymentDialogFragment newInstance(String url, String wxAuthorizedDomainName) {
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putString(ARG_WX_DOMAIN, wxAuthorizedDomainName);
        TapPaymentDialogFragment fragment = new TapPaymentDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setWebPayCallback(WebPayCallback webPayCallback) {
        this.webPayCallback = webPayCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new CashierBridge(), "TapPayment");
        webView.setWebViewClient(new WebViewClient() {
            // WeChat pay pages are loaded with the authorized domain as their Referer.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Any other host, including a null one, returns false and loads normally inside
                // the WebView.
                if (!WX_PAY_HOST.equals(request.getUrl().getHost())) {
                    return false;
                }
                // Loads the same URL itself with the extra header, then returns true so the
                // WebView does not also load it without the header.
                view.loadUrl(request.getUrl().toString(),
                        Collections.singletonMap("Referer", getArguments().getString(ARG_WX_DOMAIN)));
                return true;
            }
        });
        // Read from the arguments rather than a field, so a recreated fragment reloads the same
        // page.
        webView.loadUrl(getArguments().getString(ARG_URL));
        return webView;
    }

    /** Called by the page on a background thread; the outcome is handled on the main thread. */
    private void finish(Runnable report) {
        // Posting keeps the callback and the dismissal together and in order on the main thread,
        // where dismissing must happen.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (webPayCallback != null) {
                report.run();
            }
            // Runs even when no callback is set; the state-loss variant avoids an exception if the
            // activity has already saved its state.
            dismissAllowingStateLoss();
        });
    }

    public class CashierBridge {
        @JavascriptInterface
        public void payFail(String code, String result) {
            finish(() -> webPayCallback.payFail(code, result));
        }

        @JavascriptInterface
        public void userCancel(String result) {
            finish(() -> webPayCallback.userCancel(result));
        }

        @JavascriptInterface
        public void paySuccess(String result) {
            finish(() -> webPayCallback.paySuccess(result));
        }
    }
}
