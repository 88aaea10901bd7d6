package com.caltelin.driverapp.profile.models;

import java.io.Serializable;

/**
 * One of the driver's payment cards, as ProfileAPIPresenter.ViewInteract's card callbacks hand them
 * on. No caller reads any part of it yet, so it holds none.
 */
public class PaymentCardsResponse implements Serializable {
}
