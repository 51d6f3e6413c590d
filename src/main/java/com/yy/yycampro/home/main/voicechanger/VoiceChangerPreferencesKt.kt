package com.yy.yycampro.home.main.voicechanger
