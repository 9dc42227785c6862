/*
 * Page side of the app's JavaScript bridge. WebviewJavaScriptBridge.onWebviewPageLoadFinish() injects this file
 * into the page once it has loaded (only block comments here: old WebViews run it as a javascript: URL).
 *
 * Page API
 *   WebViewJavascriptBridge.callHandler(handlerName, data, callback)
 *     handlerName  a name registered in WebViewActivity ("getInfo", "showPic", "jse_query", ...)
 *     data         an object (sent as JSON text) or JSON text; {} when left out
 *     callback     optional; called once with the handler's answer (an object; an array for jse_queryall).
 *                  Without it the message goes with callbackId "" (fire and forget).
 *   The object exists once injected; a script that runs earlier waits for the "WebViewJavascriptBridgeReady"
 *   event on document (event.bridge is the object).
 *
 * Wire
 *   page -> app   window.android.onActionEvent('[{"handlerName":"..","callbackId":"..","data":"<JSON text>"}]')
 *                 (a page may call this directly too; "android" is there from the start)
 *   app -> page   BaseJavaScriptInterface.onActionCallBack evaluates, on the UI thread:
 *                 window.WebViewJavascriptBridge && WebViewJavascriptBridge._handleMessageFromNative(
 *                     {"responseId":"<callbackId>","responseData":<object or array>});
 */
(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }
    var callbacks = {};
    var uid = 0;

    function callHandler(handlerName, data, callback) {
        var callbackId = '';
        if (typeof callback === 'function') {
            callbackId = 'cb_' + (++uid) + '_' + new Date().getTime();
            callbacks[callbackId] = callback;
        }
        if (data === undefined || data === null) {
            data = {};
        }
        window.android.onActionEvent(JSON.stringify([{
            handlerName: handlerName,
            callbackId: callbackId,
            data: typeof data === 'string' ? data : JSON.stringify(data)
        }]));
    }

    function handleMessageFromNative(message) {
        if (typeof message === 'string') {
            message = JSON.parse(message);
        }
        var callback = callbacks[message.responseId];
        if (callback) {
            delete callbacks[message.responseId];
            callback(message.responseData);
        }
    }

    window.WebViewJavascriptBridge = {
        callHandler: callHandler,
        _handleMessageFromNative: handleMessageFromNative
    };
    var readyEvent = document.createEvent('Events');
    readyEvent.initEvent('WebViewJavascriptBridgeReady', false, false);
    readyEvent.bridge = window.WebViewJavascriptBridge;
    document.dispatchEvent(readyEvent);
})();
