package com.yy.yycampro.baselib.utils
