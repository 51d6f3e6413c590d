package com.yy.yycampro.home.main.ui.startway.ultron
