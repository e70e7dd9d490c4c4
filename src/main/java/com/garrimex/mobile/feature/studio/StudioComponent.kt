/*
 * Keeps studio screen state in a StateFlow that only queued commands change, one at a time. Loads
 * and notification saves run as launched jobs and post their result back as a new command. A
 * result is applied only while epoch and request still match their values at launch, so rebinding
 * or a newer request discards it.
 */
package com.garrimex.mobile.feature.studio

import com.garrimex.mobile.core.network.ApiFailure
import com.garrimex.mobile.core.network.AppError
import java.util.concurrent.CancellationException
import kotlin.time.Clock
import kotlin.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

internal class StudioComponent(private val scope: CoroutineScope, internal val operations: StudioOperations, internal val onAuthorizationFailure: (String, Long, AppError) -> Unit = { _, _, _ -> }) {
    internal val mutable: MutableStateFlow<StudioState> = MutableStateFlow(StudioState())
    val state: StateFlow<StudioState> = mutable.asStateFlow()
    // Holds running jobs so bindOwner can cancel them; finished ones are pruned before each
    // launch.
    private val jobs = LinkedHashSet<Job>()
    private val commands = Channel<() -> Unit>(Channel.UNLIMITED)
    // All state changes run one after another on this loop.
    init { scope.launch { for(c in commands) c() } }
    // With unlimited capacity trySend does not wait, and commands run in send order.
    internal fun send(c: () -> Unit){commands.trySend(c)}
    fun bindOwner(owner: String?, generation: Long = 0L){send{
    // Only a new owner or generation cancels jobs, resets state and raises epoch; the same pair
    // does nothing.
    if(mutable.value.owner!=owner||mutable.value.generation!=generation){jobs.forEach{it.cancel()};jobs.clear();mutable.value=StudioState(owner=owner,epoch=mutable.value.epoch+1,generation=generation)}
}}
    // Negative values clamp to 0 here and in scrollTo, e.g. -3 becomes 0.
    fun selectPhoto(index:Int){send{mutable.value=mutable.value.copy(photo=index.coerceAtLeast(0))}}
    fun scrollTo(value:Int){send{mutable.value=mutable.value.copy(scroll=value.coerceAtLeast(0))}}
    // Reloads also when an artwork link has expired or its expiry cannot be read.
    fun load(locale:String=state.value.locale, refresh:Boolean=false){send{require(locale in setOf("en","my"));val s=mutable.value;val expired=s.content?.photos?.any{runCatching{Instant.parse(it.expiresAt)<=Clock.System.now()}.getOrDefault(true)}==true;if(s.owner==null)return@send;if(s.loading||s.saving){mutable.value=s.copy(locale=locale);return@send};if(!refresh&&!expired&&s.content!=null&&s.content.locale==locale)return@send
    // Cancellation is rethrown so a job cancelled by bindOwner posts nothing.
    val request=s.copy(locale=locale,loading=true,error=null,request=s.request+1);mutable.value=request;jobs.removeAll{it.isCompleted};jobs.add(scope.launch{val result=try{Result.success(operations.load(locale))}catch(e:CancellationException){throw e}catch(e:Throwable){Result.failure(e)};send{val latest=mutable.value
    // Results from an older binding or a superseded request are dropped.
    if(latest.epoch==request.epoch&&latest.request==request.request){val failure=result.exceptionOrNull()as? ApiFailure;val error=failure?.error
    // Authorization failures go to the callback with the request's owner and generation, and state
    // is left unchanged.
    if(error==AppError.SessionExpired||error==AppError.TermsRequired){onAuthorizationFailure(requireNotNull(request.owner),request.generation,error)} else {
    // On failure the previous content stays and an error message is set.
    val next=result.getOrNull()?:latest.content;mutable.value=latest.copy(content=next,loading=false,error=if(result.isSuccess)null else "Studio could not be refreshed. Retry.");if(latest.locale!=request.locale)load(latest.locale)}}}})}}
    // Ignored without an owner or content, or while a load or save runs.
    fun setNotification(enabled:Boolean){send{val s=mutable.value;if(s.owner==null||s.content==null||s.saving||s.loading)return@send
    // A reply that differs from the requested value fails the require and counts as a failure.
    val request=s.copy(saving=true,error=null,request=s.request+1);mutable.value=request;jobs.removeAll{it.isCompleted};jobs.add(scope.launch{val result=try{Result.success(operations.setNotification(enabled).also{require(it==enabled)})}catch(e:CancellationException){throw e}catch(e:Throwable){Result.failure(e)};send{val latest=mutable.value
    if(latest.epoch==request.epoch&&latest.request==request.request){val failure=result.exceptionOrNull()as? ApiFailure;val error=failure?.error
    // Only a confirmed value changes enabled; on failure the old content is kept.
    if(error==AppError.SessionExpired||error==AppError.TermsRequired){onAuthorizationFailure(requireNotNull(request.owner),request.generation,error)} else {val saved=result.getOrNull();mutable.value=latest.copy(content=latest.content?.let{current->saved?.let{current.copy(enabled=it)}?:current},saving=false,error=if(result.isSuccess)null else "Your preference was not confirmed. Retry the same choice.");if(latest.locale!=request.locale)load(latest.locale)}}}})}}
}
