/*
 * Number appended to the chat address that the activity opens with a view intent.
 */
package intents

class WhatsAppChat(val number: String)
