package com.telvelin.cecommon.presenter;

/**
 * Used to developer interactive with another pay solution.
 * Every pay solution add a implement class.
 */
public interface PayPresenter
{
    /**
     * Init pay SDK
     */
    void initialize();

    /**
     * Purchase specified product.
     *
     * @param productId
     */
    void purchase(String productId);
}
