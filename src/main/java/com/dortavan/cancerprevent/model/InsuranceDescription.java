package com.dortavan.cancerprevent.model;

/**
 * Claim entry of a policy (Insurance.payClaimList / unpayClaimList), filled by Gson. It has an
 * article row's fields (title, summary, picture), so BaikeAdapter shows it.
 */
public class InsuranceDescription extends Baike {
}
