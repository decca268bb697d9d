package com.belnorel.app.feature.tools.wishoracle
