/*
 * Runs the signup conversation as a chat list. It fetches the conversation once and turns each
 * server step into chat rows: question bubbles, links, photos, and the answer widgets for the
 * current step. Button, text-field and camera inputs post answers through sendAnswer. Every result
 * is pushed into one relay, and a scan folds each result into the step list. Each fold clears the
 * input subscriptions and renders again. Errors show as toasts, and a completed step whose first
 * option is "start" clears the in-progress flag and moves to MapActivity.
 */
package online.lanvavex.app.presentation.activity.chatRegistration

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.appsflyer.AppsFlyerLib
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.google.android.material.button.MaterialButton
import com.jakewharton.rxbinding2.widget.editorActions
import com.jakewharton.rxrelay2.PublishRelay
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.merge
import io.reactivex.rxkotlin.Observables
import rx_activity_result2.RxActivityResult
import online.lanvavex.app.Activities.BaseLanvavexActivity
import online.lanvavex.app.Activities.MapActivity
import online.lanvavex.app.Analytics
import online.lanvavex.app.LanvaVexApplication
import online.lanvavex.app.LanvaVexLayoutInflater
import online.lanvavex.app.DataModels.chat.AnswerBody
import online.lanvavex.app.DataModels.chat.AnswerResponse
import online.lanvavex.app.DataModels.chat.ChatRegistrationResponse
import online.lanvavex.app.R
import online.lanvavex.app.data.net.BackendServiceKt
import online.lanvavex.app.data.net.RestApi
import online.lanvavex.app.data.repository.ConfigRepository
import online.lanvavex.app.data.repository.UserSettingsRepository
import online.lanvavex.app.presentation.di.Injector
import online.lanvavex.app.utils.closeKeyboard
import online.lanvavex.app.utils.loggedClicks

/**
 * The adapter, the chat item subtypes and renderSteps all call back into this activity, using
 * startActivity, findViewById and userSettingsRepository.
 */
class ChatRegistrationActivity : BaseLanvavexActivity() {

    /**
     * These property initializers run when the instance is built, before onCreate. The !! throws
     * at that point if the config component has no backend service.
     */
    private val backendService: RestApi = Injector.getInstance().provideConfigComponent().backendService!!
    private val configRepository: ConfigRepository = Injector.getInstance().provideConfigComponent().configRepository
    private val userSettingsRepository: UserSettingsRepository = Injector.getInstance().provideApplicationComponent().userSettingsRepository

    /**
     * This is created on first use, which is only inside the photo flow, long after the activity
     * exists.
     */
    private val rxPermissions by lazy { RxPermissions(this) }
    /**
     * Holds SUBMIT once a progress step's first option is "submit". sendAnswer reads it, logs
     * signup_submit_sent, and resets it to "", so the event is logged once for the next answer
     * sent.
     */
    private var opt: String = ""
    companion object {
        /**
         * This value is compared against item Opt values, both in the scan and in sendAnswer.
         */
        private const val SUBMIT = "submit"

        /**
         * The application instance is used as the Context, so callers need none to build this
         * explicit intent.
         */
        fun newIntent(): Intent {
            return Intent(LanvaVexApplication.instance, ChatRegistrationActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The flag is set on every creation. It is cleared only when a step whose first option is
        // "start" is reached, either in the scan or in renderSteps.
        userSettingsRepository.isSignupChatInProgress = true

        setContentView(R.layout.activity_chat_registration)
        setSupportActionBar(findViewById<Toolbar>(R.id.registrationToolbar))

        // Removes the registration camera's photo directory and everything under it, so no earlier
        // captures remain. The boolean result is ignored.
        RegistrationCameraActivity.getPhotoDir(this).deleteRecursively()

        // The adapter is an anonymous class so that setItems and the view hooks can reach the
        // activity directly. It holds the rendered ChatItem list.
        val adapter = object : RecyclerView.Adapter<Holder>() {

            private val items = mutableListOf<ChatItem>()

            // The whole list is replaced and every row is rebound, with no diffing. scrollToBottom
            // then schedules a series of scrolls to the last row.
            fun setItems(newItems: List<ChatItem>) {
                items.clear()
                items.addAll(newItems)
                notifyDataSetChanged()
                scrollToBottom()
            }

            // The view type is the ItemType ordinal, and onCreateViewHolder maps it back with
            // values()[viewType]. Both sides use the same enum order.
            override fun getItemViewType(position: Int) = items[position].type.ordinal

            // The ItemType found from the view type supplies both the layout to inflate and the
            // matching Holder subclass.
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
                return ItemType.values()[viewType].newHolder(
                    LanvaVexLayoutInflater.from(parent.context)
                        .inflate(ItemType.values()[viewType].layout, parent, false)
                )
            }

            // The item casts the holder to its own subclass. This works because the holder was
            // built from that item's own ItemType.
            override fun onBindViewHolder(holder: Holder, position: Int) {
                items[position].bind(holder, this@ChatRegistrationActivity)
            }

            override fun getItemCount() = items.size

            // Clearing here drops the click subscriptions made in onViewAttachedToWindow, so
            // reattaching a recycled view never stacks a second listener.
            override fun onViewDetachedFromWindow(holder: Holder) {
                holder.apply {
                    compositeDisposable.clear()
                }
            }

            // Click handlers are subscribed on each attach and released on detach. Only
            // PhotoButton and Link override this hook.
            override fun onViewAttachedToWindow(holder: Holder) {
                items[holder.adapterPosition].onViewAttachedToWindow(holder, this@ChatRegistrationActivity)
            }
        }
        val registrationRecycler = findViewById<RecyclerView>(R.id.registrationRecycler)
        registrationRecycler.layoutManager = LinearLayoutManager(this)
        registrationRecycler.adapter = adapter

        // cache() makes the success and failure branches below share one request and one result
        // instead of subscribing to the call twice.
        val signupApiResponse = backendService.signupConversation.cache()

        val signupSuccess = signupApiResponse
            .filter { it is BackendServiceKt.Result.Success }
            .map { (it as BackendServiceKt.Result.Success).response }

        val signupFailure = signupApiResponse
            .filter { it is BackendServiceKt.Result.Error }
            .map { it as BackendServiceKt.Result.Error }

        // Every answer post, whether from buttons, text input or photos, delivers its result here.
        // The relay is created once per onCreate and passed into renderSteps and submit.
        val answerResults = PublishRelay.create<BackendServiceKt.Result<AnswerResponse>>()

        val answerError = answerResults
            .filter { it is BackendServiceKt.Result.Error }
            .map { it as BackendServiceKt.Result.Error }

        // Owns the input subscriptions of the currently rendered steps. It is cleared before each
        // render so stale buttons or fields stop posting, and it is also added to
        // createDisposable.
        val disposableContainer = CompositeDisposable()
        disposableContainer.addTo(createDisposable)

        // Failures of the initial fetch and of any answer post are shown the same way, as a short
        // toast with the error's message.
        listOf(signupFailure.toObservable(), answerError)
            .merge()
            .subscribe {
                Toast.makeText(this, it.message, Toast.LENGTH_SHORT).show()
            }
            .addTo(createDisposable)

        // startWith(Initial) lets the combination emit as soon as the conversation loads, before
        // any answer exists. Later each answer result pairs with the same loaded response.
        Observables.combineLatest(
            signupSuccess.toObservable(),
            answerResults
                .map {
                    when (it) {
                        is BackendServiceKt.Result.Success -> AnswerResult.Success(it.response)
                        is BackendServiceKt.Result.Error -> AnswerResult.Error
                    }
                }
                .startWith(AnswerResult.Initial)
        )
            .scan(listOf<ChatRegistrationResponse.Step>()) { prev, (latest, answerResult) ->
                when (answerResult) {
                    // The first emission replaces the empty seed with the server's full step list.
                    AnswerResult.Initial -> latest.Steps
                    // On error the steps stay the same. The subscriber still re-renders, which
                    // rebuilds the inputs of the current step so the user can answer again.
                    AnswerResult.Error -> prev
                    is AnswerResult.Success -> {
                        // AnswerResponse destructures into the step just completed and the next
                        // step. The next step may be null.
                        val (completed, progress) = answerResult.answerResponse
                        val opt = progress?.Answer?.Items?.getOrNull(0)?.Opt
                        if (opt == SUBMIT) {
                            // Stored only when it matches SUBMIT, so a non-submit step never
                            // overwrites a pending SUBMIT.
                            this.opt = opt
                        }
                        if (completed.Answer?.Items?.getOrNull(0)?.Opt == SUBMIT) {
                            Analytics.event(Analytics.AnalyticsEvent.signup_submit_ok, "", 0)
                        }
                        // A completed "start" answer ends the chat here, before the list is even
                        // rendered.
                        if (completed.Answer?.Items?.getOrNull(0)?.Opt == "start") {
                            userSettingsRepository.isSignupChatInProgress = false
                            startActivity(Intent(this, MapActivity::class.java))
                            finish()
                        }
                        // With no next step, the list stays unchanged, including the unanswered
                        // step just posted.
                        if (progress == null) {
                            prev
                        } else {
                            // The last step is the one just answered, so it is replaced by its
                            // completed form and the next step is appended. For example, [s1, s2]
                            // after answering s2 becomes [s1, s2 done, s3].
                            prev.dropLast(1) + listOf(completed, progress)
                        }
                    }
                }
            }
            .skip(1)
            .subscribe { steps ->
                disposableContainer.clear()
                // skip(1) above drops the scan's empty seed, so the first render is the server
                // list. Clearing the container just before means only the freshly rendered,
                // unanswered step keeps live inputs.
                adapter.setItems(renderSteps(disposableContainer, answerResults, steps))
            }
            .addTo(createDisposable)

        // The input field starts hidden. renderSteps shows it only for an unanswered Input step,
        // and sending hides it again.
        findViewById<ConstraintLayout>(R.id.registrationField).visibility = View.GONE
    }

    // repeats the scroll count more times, 100 ms apart
    fun scrollToBottom(count: Int = 50) {
        // The no-argument Handler posts to the current thread's looper. With the default count of
        // 50 there are 51 scrolls, the last about 5.1 seconds after the first post.
        Handler().postDelayed({
            val registrationRecycler = findViewById<RecyclerView>(R.id.registrationRecycler)
            registrationRecycler.smoothScrollToPosition(registrationRecycler.adapter!!.itemCount - 1)
            if (count > 0) {
                scrollToBottom(count - 1)
            }
        }, 100)
    }

    /**
     * Maps each step to its request rows followed by its answer rows. It also has side effects: it
     * subscribes inputs into disposableContainer, may reveal the text field, and may finish the
     * activity.
     */
    private fun renderSteps(
        disposableContainer: CompositeDisposable,
        answerResults: PublishRelay<BackendServiceKt.Result<AnswerResponse>>,
        steps: List<ChatRegistrationResponse.Step>
    ) =
        steps.flatMap { step ->
            val requestItems = step.Requests.flatMap { request ->
                listOf(
                    when (request.Type) {
                        // Link and Image requests require Data. The !! throws if the server leaves
                        // it null.
                        ChatRegistrationResponse.RequestType.Text -> ChatItem.BubbleLeft(request.Text)
                        ChatRegistrationResponse.RequestType.Link -> ChatItem.Link(request.Text, request.Data!!)
                        ChatRegistrationResponse.RequestType.Image -> ChatItem.PhotoLeft(request.Data!!)
                    }
                )
            }
            // A step with no Answer contributes only its request rows.
            val answerItems: List<ChatItem> = step.Answer?.let { answer ->
                when (answer.Type) {
                    // A Pause answer adds no row and waits for no input.
                    ChatRegistrationResponse.AnswerType.Pause -> listOf()
                    ChatRegistrationResponse.AnswerType.Button -> {
                        // An answered button step shows the first item's Text as the user's
                        // bubble.
                        answer.Answered?.let {
                            // leaves the chat when its start step is already answered
                            if (answer.Items.getOrNull(0)?.Opt == "start" && !isFinishing) {
                                userSettingsRepository.isSignupChatInProgress = false
                                startActivity(Intent(this, MapActivity::class.java))
                                finish()
                            }
                            listOf(ChatItem.BubbleRight(answer.Items.first().Text))
                        } ?: run {
                            // Each button gets its own relay. Clicking it posts the step id
                            // together with that item's Data.
                            val buttons = answer.Items.map { item ->
                                val relay = PublishRelay.create<Unit>()
                                submit(
                                    relay.map { newAnswerBody(step.Id, item.Data) },
                                    answerResults,
                                    disposableContainer
                                )
                                // The relay is passed as the Consumer, so Holder.Buttons feeds
                                // clicks straight into the submit chain. Only the Opt "negative"
                                // sets the disagree tint.
                                Triple(item.Text, item.Opt == "negative", relay)
                            }
                            listOf(ChatItem.Buttons(buttons))
                        }
                    }
                    ChatRegistrationResponse.AnswerType.Input -> {
                        answer.Answered?.let {
                            // An answered input shows the first item's Data, which is the value
                            // that was sent, rather than its Text.
                            listOf(ChatItem.BubbleRight(answer.Items.first().Data))
                        } ?: run {
                            // An unanswered input reuses the single field at the bottom of the
                            // screen. It is revealed, focused, and the keyboard is forced open.
                            val editText = findViewById<EditText>(R.id.registrationEditText)
                            findViewById<ConstraintLayout>(R.id.registrationField).visibility = View.VISIBLE
                            editText.requestFocus()
                            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED)
                            val item = answer.Items.first()
                            // The old text is cleared first. Opt selects the keyboard: for
                            // example, "Email" gives the text class with the email variation, and
                            // any unknown Opt gives plain text.
                            editText.setText(null)
                            editText.inputType = when (item.Opt) {
                                "Phone" -> InputType.TYPE_CLASS_PHONE
                                "Date" -> InputType.TYPE_CLASS_DATETIME
                                "Email" -> InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS or InputType.TYPE_CLASS_TEXT
                                "Secure" -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                                else -> InputType.TYPE_CLASS_TEXT
                            }
                            // The send button and the keyboard's send action are two separate
                            // subscriptions into the same relay. Each hides the field and
                            // keyboard, then posts the current text.
                            submit(
                                findViewById<ImageButton>(R.id.btnSend).loggedClicks()
                                    .doOnNext {
                                        findViewById<ConstraintLayout>(R.id.registrationField).visibility = View.GONE
                                        closeKeyboard()
                                    }
                                    .map { newAnswerBody(step.Id, editText.text.toString()) },
                                answerResults,
                                disposableContainer
                            )
                            submit(
                                editText.editorActions(Predicate { it == EditorInfo.IME_ACTION_SEND })
                                    .doOnNext {
                                        findViewById<ConstraintLayout>(R.id.registrationField).visibility = View.GONE
                                        closeKeyboard()
                                    }
                                    .map { newAnswerBody(step.Id, editText.text.toString()) },
                                answerResults,
                                disposableContainer
                            )
                            // An unanswered input adds no chat row, because it lives in the bottom
                            // field.
                            listOf()
                        }
                    }
                    ChatRegistrationResponse.AnswerType.Photo -> {
                        answer.Answered?.let {
                            // Each answered photo is loaded from baseUrl plus "/api/signup/image/"
                            // plus the item's Data. PhotoRight adds the session cookie to that
                            // request.
                            answer.Items.map { photo ->
                                ChatItem.PhotoRight(configRepository.baseUrl + "/api/signup/image/" + photo.Data)
                            }
                        } ?: run {
                            val photoButton = ChatItem.PhotoButton
                            // PhotoButton is one shared object, so its clicks relay outlives
                            // renders. Older chains are disposed by disposableContainer.clear().
                            // DROP together with a flatMap concurrency of 1 discards clicks while
                            // a camera flow is still running.
                            photoButton
                                .clicks
                                .toFlowable(BackpressureStrategy.DROP)
                                .flatMap({
                                    // If camera permission is denied, the filter ends this attempt
                                    // without posting. If it is granted, the camera screen opens
                                    // with one Photo parameter per answer item.
                                    rxPermissions
                                        .request(Manifest.permission.CAMERA)
                                        .filter { it }
                                        .switchMap {
                                            RxActivityResult
                                                .on(this)
                                                .startIntent(
                                                    RegistrationCameraActivity.newIntent(
                                                        answer.Items
                                                            .map { item ->
                                                                RegistrationCameraActivity.Parameters.Registration.Photo(
                                                                    item.Text,
                                                                    item.Data,
                                                                    item.Opt
                                                                )
                                                            }
                                                    )
                                                )
                                        }
                                        .filter { it.resultCode() == Activity.RESULT_OK }
                                        .map {
                                            // Only RESULT_OK results get here. The returned image
                                            // data is posted with an empty data string.
                                            val result =
                                                it.data()!!.getParcelableExtra<RegistrationCameraActivity.RegistrationResult>(
                                                    RegistrationCameraActivity.KEY_RESULT
                                                )!!
                                            val imageDatas = result.imageDatas
                                            newAnswerBody(step.Id, "", imageDatas)
                                        }
                                        .let { sendAnswer(it) }
                                        .toFlowable(BackpressureStrategy.DROP)
                                }, false, 1)
                                .subscribe(answerResults)
                                .addTo(disposableContainer)
                            // An unanswered photo step shows only the shared button row.
                            listOf(photoButton)
                        }
                    }
                }
            } ?: listOf<ChatItem>()
            // Request rows always come before the answer rows of the same step.
            requestItems + answerItems
        }

    /**
     * Sends each emitted answer through sendAnswer and pushes the results into the relay. The
     * subscription belongs to the container, so the next render ends it.
     */
    private fun submit(
        observable: Observable<Pair<AnswerBody, List<BackendServiceKt.ImageData>>>,
        answerResults: PublishRelay<BackendServiceKt.Result<AnswerResponse>>,
        disposableContainer: CompositeDisposable
    ) {
        observable
            .let {
                sendAnswer(it)
            }
            .subscribe(answerResults)
            .addTo(disposableContainer)
    }

    /**
     * switchMapSingle drops a post still in flight when the same source emits a newer answer, so
     * only the latest result from that source reaches the relay.
     */
    private fun sendAnswer(
        observable: Observable<Pair<AnswerBody, List<BackendServiceKt.ImageData>>>
    ) =
        observable
            .switchMapSingle {
                if (opt == SUBMIT) {
                    Analytics.event(Analytics.AnalyticsEvent.signup_submit_sent, "", 0)
                    opt = ""
                }
                // A Single of Result is returned. Success or Error is decided by its type, not by
                // an Rx error.
                backendService.postSignupAnswer(it.first, it.second)
            }

    /**
     * These are the three inputs to the scan. Initial comes only from startWith, and Error carries
     * no details because the toast subscription shows them.
     */
    sealed class AnswerResult {
        object Initial : AnswerResult()
        class Success(val answerResponse: AnswerResponse) : AnswerResult()
        object Error : AnswerResult()
    }

    /**
     * Bundles the step id and the answer value with the advertising id, package name and AppsFlyer
     * UID, which becomes "" when null. The image list defaults to empty for text and button
     * answers.
     */
    private fun newAnswerBody(
        id: String,
        data: String,
        imageDatas: List<BackendServiceKt.ImageData> = listOf()
    ): Pair<AnswerBody, List<BackendServiceKt.ImageData>> {
        val advertisingId = online.lanvavex.app.AdvertisingIdStorage.getAdvertisingId()
        val packageName = packageName
        val appsflyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(this) ?: ""
        val answerResult = AnswerBody(
            id,
            data,
            advertisingId,
            packageName,
            appsflyerId
        )
        return answerResult to imageDatas
    }

    /**
     * Each row type names its ItemType. bind sets the static content, and onViewAttachedToWindow
     * adds click subscriptions to the holder's disposable, which is cleared on detach.
     */
    sealed class ChatItem {

        open fun bind(holder: Holder, activity: ChatRegistrationActivity) {

        }

        open fun onViewAttachedToWindow(holder: Holder, activity: ChatRegistrationActivity) {

        }

        abstract val type: ItemType

        object PhotoButton : ChatItem() {
            override val type: ItemType
                get() = ItemType.PhotoButton

            /**
             * A single relay is shared by every photo button row. Its subscribers are the photo
             * chains built in renderSteps.
             */
            val clicks = PublishRelay.create<Unit>()

            override fun onViewAttachedToWindow(holder: Holder, activity: ChatRegistrationActivity) {
                // The cast holds because the adapter builds the holder from this item's ItemType.
                holder as Holder.PhotoButton
                holder
                    .registrationChatItemPhotoButton
                    .loggedClicks()
                    .subscribe { clicks.accept(Unit) }
                    .addTo(holder.compositeDisposable)
            }
        }

        data class BubbleLeft(
            private val text: String
        ) : ChatItem() {
            override val type: ItemType
                get() = ItemType.BubbleLeft

            override fun bind(holder: Holder, activity: ChatRegistrationActivity) {
                holder as Holder.BubbleLeft
                holder.registrationChatItemTextLeftText.text = text
            }
        }

        data class BubbleRight(
            private val text: String
        ) : ChatItem() {
            override val type: ItemType
                get() = ItemType.BubbleRight

            override fun bind(holder: Holder, activity: ChatRegistrationActivity) {
                holder as Holder.BubbleRight
                holder.registrationChatItemTextRightText.text = text
            }
        }

        data class PhotoLeft(
            private val url: String
        ) : ChatItem() {
            override val type: ItemType
                get() = ItemType.PhotoLeft

            override fun bind(holder: Holder, activity: ChatRegistrationActivity) {
                holder as Holder.PhotoLeft
                val registrationChatItemPhotoImageLeft = holder.registrationChatItemPhotoImageLeft

                val resources = activity.resources
                // The corner radius in pixels is button_corners minus registration_photo_padding,
                // truncated by toInt. For example, 16.0 and 4.0 give 12.
                val photoPadding = resources
                    .getDimension(R.dimen.button_corners) -
                        resources.getDimension(R.dimen.registration_photo_padding)

                // a load that Glide rejects for this view is skipped
                try {
                    Glide
                        .with(registrationChatItemPhotoImageLeft)
                        .load(url)
                        .transform(
                            CenterCrop(),
                            RoundedCorners(photoPadding.toInt())
                        )
                        .into(registrationChatItemPhotoImageLeft)
                } catch (e: IllegalArgumentException) {
                }
            }
        }

        data class PhotoRight(
            private val url: String
        ) : ChatItem() {
            override val type: ItemType
                get() = ItemType.PhotoRight

            override fun bind(holder: Holder, activity: ChatRegistrationActivity) {
                holder as Holder.PhotoRight
                val registrationChatItemPhotoImageRight = holder.registrationChatItemPhotoImageRight

                val resources = activity.resources
                val photoPadding = resources
                    .getDimension(R.dimen.button_corners) -
                        resources.getDimension(R.dimen.registration_photo_padding)

                // Answered photos are fetched with a Cookie header carrying the session id, built
                // from the repository when this row is bound.
                val authenticatedUrl = GlideUrl(
                    url,
                    LazyHeaders.Builder().addHeader("Cookie", "sessid=${activity.userSettingsRepository.getSessionId()}")
                        .build()
                )

                // a load that Glide rejects for this view is skipped
                try {
                    Glide
                        .with(registrationChatItemPhotoImageRight)
                        .load(authenticatedUrl)
                        .transform(
                            CenterCrop(),
                            RoundedCorners(photoPadding.toInt())
                        )
                        .into(registrationChatItemPhotoImageRight)
                } catch (e: IllegalArgumentException) {
                }
            }
        }

        data class Buttons(
            private val texts: List<Triple<String, Boolean, Consumer<Unit>>>
        ) : ChatItem() {
            override val type: ItemType
                get() = ItemType.Buttons

            override fun bind(holder: Holder, activity: ChatRegistrationActivity) {
                holder as Holder.Buttons
                // The buttons are rebuilt on every bind, so a recycled holder never keeps buttons
                // from another step.
                holder.addButtons(texts)
            }
        }

        data class Link(
            private val text: String,
            private val link: String
        ) : ChatItem() {
            override val type: ItemType
                get() = ItemType.Link

            override fun bind(holder: Holder, activity: ChatRegistrationActivity) {
                holder as Holder.Link
                holder.registrationChatItemLink.text = text
            }

            /**
             * A tap on the whole row opens the link with ACTION_VIEW. The subscription is released
             * when the row detaches.
             */
            override fun onViewAttachedToWindow(holder: Holder, activity: ChatRegistrationActivity) {
                holder
                    .itemView
                    .loggedClicks()
                    .subscribe {
                        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
                    }
                    .addTo(holder.compositeDisposable)
            }
        }
    }

    /**
     * Each constant pairs a row layout with its holder constructor. The ordinal is the adapter's
     * view type.
     */
    enum class ItemType {
        BubbleLeft {
            override val layout = R.layout.registration_chat_item_bubble_left
            override fun newHolder(itemView: View) = Holder.BubbleLeft(itemView)
        },
        BubbleRight {
            override val layout = R.layout.registration_chat_item_bubble_right
            override fun newHolder(itemView: View) = Holder.BubbleRight(itemView)
        },
        PhotoButton {
            override val layout = R.layout.registration_chat_item_button_photo
            override fun newHolder(itemView: View) = Holder.PhotoButton(itemView)
        },
        PhotoLeft {
            override val layout = R.layout.registration_chat_item_photo_left
            override fun newHolder(itemView: View) = Holder.PhotoLeft(itemView)
        },
        PhotoRight {
            override val layout = R.layout.registration_chat_item_photo_right
            override fun newHolder(itemView: View) = Holder.PhotoRight(itemView)
        },
        Buttons {
            override val layout = R.layout.registration_chat_item_buttons
            override fun newHolder(itemView: View) = Holder.Buttons(itemView)
        },
        Link {
            override val layout = R.layout.registration_chat_item_link
            override fun newHolder(itemView: View) = Holder.Link(itemView)
        };

        abstract val layout: Int
        abstract fun newHolder(itemView: View): Holder
    }

    sealed class Holder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Each holder owns its own disposable for click subscriptions. The adapter clears it on
         * detach but never disposes it, so the holder can reuse it.
         */
        val compositeDisposable = CompositeDisposable()

        class PhotoButton(itemView: View) : Holder(itemView) {
            // The !! throws when the holder is created if the layout lacks this id. The same holds
            // for the other holders.
            val registrationChatItemPhotoButton =
                itemView.findViewById<MaterialButton>(R.id.registrationChatItemPhotoButton)!!
        }

        class BubbleLeft(itemView: View) : Holder(itemView) {
            val registrationChatItemTextLeftText =
                itemView.findViewById<TextView>(R.id.registrationChatItemBubbleLeftText)!!
        }

        class BubbleRight(itemView: View) : Holder(itemView) {
            val registrationChatItemTextRightText =
                itemView.findViewById<TextView>(R.id.registrationChatItemBubbleRightText)!!
        }

        class PhotoLeft(itemView: View) : Holder(itemView) {
            val registrationChatItemPhotoImageLeft =
                itemView.findViewById<ImageView>(R.id.registrationChatItemPhotoImageLeft)!!
        }

        class PhotoRight(itemView: View) : Holder(itemView) {
            val registrationChatItemPhotoImageRight =
                itemView.findViewById<ImageView>(R.id.registrationChatItemPhotoImageRight)!!
        }

        class Buttons(itemView: View) : Holder(itemView) {
            /**
             * Old buttons are removed first. Each button is inflated with the row as parent, to
             * get layout params, but is not attached until addView.
             */
            fun addButtons(buttons: List<Triple<String, Boolean, Consumer<Unit>>>) {
                (itemView as ViewGroup).removeAllViews()
                buttons.forEach { (text, isNegative, clicks) ->
                    val button: MaterialButton =
                        LanvaVexLayoutInflater.from(itemView.context).inflate(
                            R.layout.registration_chat_item_buttons_button,
                            itemView as ViewGroup,
                            false
                        ) as MaterialButton
                    button.text = text
                    button.setOnClickListener {
                        clicks.accept(Unit)
                    }
                    // The buttons are inflated fresh on every bind, so a disagree tint can never
                    // carry over to a button that is not negative.
                    if (isNegative) {
                        button.backgroundTintList =
                            ColorStateList.valueOf(ContextCompat.getColor(button.context, R.color.registrationChatDisagree))
                    }
                    (itemView as ViewGroup).addView(button)
                }
            }
        }

        /**
         * Only the text is set in bind. The click on the whole item view is wired in
         * ChatItem.Link.
         */
        class Link(itemView: View) : Holder(itemView) {
            val registrationChatItemLink = itemView.findViewById<TextView>(R.id.registrationChatItemLink)!!
        }
    }
}
