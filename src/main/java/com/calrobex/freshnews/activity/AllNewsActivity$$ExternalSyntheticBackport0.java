/*
 * Declares an empty final class whose only member is a public no-argument constructor.
 */
package com.calrobex.freshnews.activity;

public final class AllNewsActivity$$ExternalSyntheticBackport0
{

    public AllNewsActivity$$ExternalSyntheticBackport0()
    {
    }
}
