/*
 * Number text appended to tel: or smsto: URIs for dialing or texting.
 */
package intents

class PhoneNumber(val number: String)
