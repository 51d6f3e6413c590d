package tv.athena.revenue.payui.webview
