/*
 * Pairs a finished Step, empty by default, with a nullable next Step.
 */
package online.lanvavex.app.DataModels.chat

data class AnswerResponse(
	val Finished: ChatRegistrationResponse.Step = ChatRegistrationResponse.Step(),
	val Next: ChatRegistrationResponse.Step? = null
)
