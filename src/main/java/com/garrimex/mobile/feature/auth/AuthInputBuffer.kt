package com.garrimex.mobile.feature.auth
