package de.talnolor.emergencycontact.storage.room

/** A stored emergency contact: a name and a phone number. */
class EmergencyContact(val name: String, val phoneNumber: String)
