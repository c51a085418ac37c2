package com.zalsavan.gtv.data;
