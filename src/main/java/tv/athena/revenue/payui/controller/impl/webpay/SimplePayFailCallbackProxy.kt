package tv.athena.revenue.payui.controller.impl.webpay
