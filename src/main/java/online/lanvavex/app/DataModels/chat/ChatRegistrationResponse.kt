/*
 * Models chat registration as a list of steps. Each step holds requests that show text, an image
 * or a link, plus an optional answer. The answer gives the input kind and any button items.
 */
package online.lanvavex.app.DataModels.chat

import org.joda.time.LocalDateTime

class ChatRegistrationResponse (
	val Steps:List<Step> = listOf()
) {
	class Step (
		val Id:String = "",
		val Requests:List<Request> = listOf(),
		val Answer:Answer? = null
	) {
	}

	/**
	 * Requested defaults to the local time when each Request is built, so two defaulted requests
	 * may differ.
	 */
	class Request (
		val Type:RequestType = RequestType.Text,
		val Text:String = "",
		val Data:String? = null,
		val Requested: LocalDateTime = LocalDateTime.now(),
		val Opt:String? = null
	) {
	}

	enum class RequestType {
		Text, Image, Link
	}

	class Answer (
		val Type: AnswerType = AnswerType.Button,
		val Answered: String? = null,
		val Requested: String? = null,
		val Items: List<Item> = listOf()
	) {
		class Item (
			val Text: String = "",
			val Opt: String? = null,
			val Data: String = ""
		) {
		}
	}

	enum class AnswerType {
		Button, Input, Photo, Pause
	}
}
