package com.belnorel.app.feature.today
