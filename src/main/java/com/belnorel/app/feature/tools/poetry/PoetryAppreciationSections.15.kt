package com.belnorel.app.feature.tools.poetry
