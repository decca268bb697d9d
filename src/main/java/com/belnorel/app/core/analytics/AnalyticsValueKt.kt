package com.belnorel.app.core.analytics
