/*
 * Concrete messaging service that uses BaseMessagingService's behaviour unchanged.
 */
package com.telbeto.edusports.fcm;

import com.telbeto.edusports.fcm.base.BaseMessagingService;

public class LKFirebaseMessagingService extends BaseMessagingService
{
}
