/*
 * Exception type raised when the content server returns an unsuccessful response.
 */
package com.belnorel.app.feature.today.wendao

class WenDaoStrapiException(message: String) : Exception(message)
