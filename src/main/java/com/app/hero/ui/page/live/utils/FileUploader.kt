/*
 * Chains network requests and response parsing as cold Kotlin flows that do nothing until they are
 * collected. RequestFlow maps each upstream RequestParams to one API call and emits the resulting
 * ResponseBody. ResponseFlow and TypedResponseFlow parse each body into RemoteRoomUserInfo or
 * SpeechParamsInfo and then close it, while ConvertedFlow and TypedConvertedFlow hand the body to
 * the repository's convert. Every collect wraps the downstream collector in a fresh per-collection
 * collector, so elements pass one at a time and in upstream order. The PublishedApi markings let
 * public inline functions refer to these internal classes.
 */
package com.app.hero.ui.page.live.utils

import com.app.hero.model.CacheableModel
import com.app.hero.repository.RemoteRepository
import com.app.hero.ui.page.live.utils.RoomUserRepository.RemoteRoomUserInfo
import com.app.hero.ui.page.live.utils.RoomUserRepository.SpeechParamsInfo
import httputil.RequestCleaner
import okhttp3.ResponseBody
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import api.CacheAware
import api.QueryMap
import api.RequestParams

class FileUploader {

    /**
     * A function object that writes its three constructor values into a QueryMap under the keys
     * "a", "b" and "c", for any place that takes a (QueryMap) -> Unit.
     */
    internal class RoomLogInfo(private val a: Int, private val b: Int, private val c: String) : (QueryMap) -> Unit {
        override fun invoke(queryMap: QueryMap) {
            queryMap.put("a", a)
            queryMap.put("b", b)
            queryMap.put("c", c)
        }
    }

    @PublishedApi
    internal class RequestFlow(
        private val flow: Flow<RequestParams>,
        private val encrypt: Boolean,
        private val repository: RemoteRepository,
        private val path: String,
        private val type: Int?,
        private val flag: Boolean?
    ) :
        Flow<ResponseBody> {
        /**
         * Collecting this flow collects the upstream params flow once, so each collection sends
         * its own requests again.
         */
        override suspend fun collect(collector: FlowCollector<ResponseBody>) {
            flow.collect(RequestFlowCollector(collector, encrypt, repository, path, type, flag))
        }

        @PublishedApi
        internal class RequestFlowCollector(
            private val collector: FlowCollector<ResponseBody>,
            private val encrypt: Boolean,
            private val repository: RemoteRepository,
            private val path: String,
            private val type: Int?,
            private val flag: Boolean?
        ) :
            FlowCollector<RequestParams> {
            /**
             * Runs once per upstream element and suspends until the call returns and downstream
             * has taken the body, so requests go out one after another and never overlap.
             */
            override suspend fun emit(value: RequestParams) {
                // Unencrypted query maps are sent as they are; everything else is encoded into a body
                val response = if (!encrypt && value is QueryMap) {
                    repository.apiService().requestWithQuery(path, value)
                } else {
                    // When encrypt is true, even a QueryMap takes this branch and is serialized
                    // into a body before encryption.
                    val json = repository.toRequestBody(value)
                    val jsonText =
                        if (encrypt) repository.encrypt(json) else json
                    // With no type, the HTTP method comes from the repository's mapping for the
                    // path: GET, PUT, otherwise POST.
                    if (type == null) {
                        when (repository.methodOf(path)) {
                            RemoteRepository.Method.Get -> repository.apiService().get(path, jsonText)
                            RemoteRepository.Method.Put -> repository.apiService().put(path, jsonText)
                            RemoteRepository.Method.Post -> repository.apiService().post(path, jsonText)
                        }
                    } else {
                        // A non-null type skips the path's method mapping and always uses
                        // postWithCount; a null flag is passed as false, since true == null is
                        // false.
                        repository.apiService()
                            .postWithCount(path, jsonText, type, true == flag)
                    }
                }

                // Emitted unchanged; parsing and closing are left to the response flows below.
                collector.emit(response)
        }
    }
}

    @PublishedApi
    internal class ResponseFlow(
        @PublishedApi internal val flow: Flow<ResponseBody>,
        @PublishedApi internal val repository: RemoteRepository,
        @PublishedApi internal val options: RemoteRepository.RequestOptions?
    ) :
        Flow<RemoteRoomUserInfo> {
        /**
         * Meant to sit downstream of RequestFlow, turning raw bodies into parsed models.
         */
        override suspend fun collect(collector: FlowCollector<RemoteRoomUserInfo>) {
            flow.collect(ResponseFlowCollector(collector, repository, options))
        }

        @PublishedApi
        internal class ResponseFlowCollector(
            @PublishedApi internal val collector: FlowCollector<RemoteRoomUserInfo>,
            @PublishedApi internal val repository: RemoteRepository,
            @PublishedApi internal val options: RemoteRepository.RequestOptions?
        ) :
            FlowCollector<ResponseBody> {
            /**
             * Parsing uses the given options, which may be null, and targets RemoteRoomUserInfo.
             */
            override suspend fun emit(value: ResponseBody) {
                val response = try {
                    val parsed = repository.parseResponse(value, options, RemoteRoomUserInfo::class.java)
                    // A parsed CacheableModel is marked as from cache only when the body itself
                    // implements CacheAware.
                    if (parsed is CacheableModel && value is CacheAware) {
                        parsed.setFromCache(true)
                    }
                    parsed
                } finally {
                    if (RemoteRoomUserInfo::class.java != ResponseBody::class.java) {
                        RequestCleaner.closeQuietly(value) // disposeIfNeeded
                    }
                }

                // The body is already closed here, so downstream receives only the parsed object.
                collector.emit(response)
            }
        }
    }

    @PublishedApi
    internal class ConvertedFlow(
        @PublishedApi internal val flow: Flow<ResponseBody>,
        @PublishedApi internal val repository: RemoteRepository
    ) :
        Flow<RemoteRoomUserInfo> {
        /**
         * Takes the same bodies as ResponseFlow but skips options and the cache marking.
         */
        override suspend fun collect(collector: FlowCollector<RemoteRoomUserInfo>) {
            flow.collect(ConvertedFlowCollector(collector, repository))
        }

        @PublishedApi
        internal class ConvertedFlowCollector(
            @PublishedApi internal val collector: FlowCollector<RemoteRoomUserInfo>,
            @PublishedApi internal val repository: RemoteRepository
        ) :
            FlowCollector<ResponseBody> {
            /**
             * This collector does not close the body itself and adds no handling around a failing
             * convert.
             */
            override suspend fun emit(value: ResponseBody) {
                collector.emit(repository.convert(value))
            }
        }
    }

    @PublishedApi
    internal class TypedResponseFlow(
        @PublishedApi internal val flow: Flow<ResponseBody>,
        @PublishedApi internal val repository: RemoteRepository,
        @PublishedApi internal val options: RemoteRepository.RequestOptions?
    ) :
        Flow<SpeechParamsInfo> {
        /**
         * Same steps as ResponseFlow, with SpeechParamsInfo as the parse target.
         */
        override suspend fun collect(collector: FlowCollector<SpeechParamsInfo>) {
            flow.collect(TypedResponseFlowCollector(collector, repository, options))
        }

        @PublishedApi
        internal class TypedResponseFlowCollector(
            @PublishedApi internal val collector: FlowCollector<SpeechParamsInfo>,
            @PublishedApi internal val repository: RemoteRepository,
            @PublishedApi internal val options: RemoteRepository.RequestOptions?
        ) :
            FlowCollector<ResponseBody> {
            override suspend fun emit(value: ResponseBody) {
                val response = try {
                    // Options may be null here as well; they are passed to parseResponse without
                    // any change.
                    val parsed = repository.parseResponse(value, options, SpeechParamsInfo::class.java)
                    if (parsed is CacheableModel && value is CacheAware) {
                        parsed.setFromCache(true)
                    }
                    parsed
                } finally {
                    // Close in finally, as in ResponseFlowCollector, so a parse failure still
                    // releases the body.
                    if (SpeechParamsInfo::class.java != ResponseBody::class.java) {
                        RequestCleaner.closeQuietly(value) // disposeIfNeeded
                    }
                }

                collector.emit(response)
            }
        }
    }

    @PublishedApi
    internal class TypedConvertedFlow(
        @PublishedApi internal val flow: Flow<ResponseBody>,
        @PublishedApi internal val repository: RemoteRepository
    ) :
        Flow<SpeechParamsInfo> {
        /**
         * Typed variant of ConvertedFlow; each body is handed to repository.convert with no
         * options.
         */
        override suspend fun collect(collector: FlowCollector<SpeechParamsInfo>) {
            flow.collect(TypedConvertedFlowCollector(collector, repository))
        }

        @PublishedApi
        internal class TypedConvertedFlowCollector(
            @PublishedApi internal val collector: FlowCollector<SpeechParamsInfo>,
            @PublishedApi internal val repository: RemoteRepository
        ) :
            FlowCollector<ResponseBody> {
            /**
             * As in ConvertedFlowCollector, the body is passed on and not closed here.
             */
            override suspend fun emit(value: ResponseBody) {
                collector.emit(repository.convert(value))
            }
        }
    }
}
