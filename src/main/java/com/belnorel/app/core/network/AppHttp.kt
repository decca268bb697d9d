package com.belnorel.app.core.network
