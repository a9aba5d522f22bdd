package api

/**
 * Marks a response body that was served from the HTTP cache instead of the network. The parse flows
 * mark the parsed model as cached (CacheableModel.setFromCache) when the body is CacheAware.
 */
interface CacheAware
