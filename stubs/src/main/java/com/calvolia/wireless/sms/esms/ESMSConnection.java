/*
 * Stand-in for com.calvolia.wireless.sms.esms.ESMSConnection of the carriers' gateway client
 * library. The code only holds a field of this type (CommunicationAbilityServiceImpl.getE/setE)
 * and calls nothing on it, so the stand-in has no members.
 */
package com.calvolia.wireless.sms.esms;

public class ESMSConnection {
}
