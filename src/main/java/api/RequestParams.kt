package api

/**
 * Parameters of one request to the app's server. The request flows serialize them into the request
 * body (JSON); a [QueryMap] that is not encrypted goes out as query parameters instead.
 */
interface RequestParams
