/*
 * Fetches a company's configuration by numeric id, passing a version string as a query parameter
 * that Retrofit omits when null.
 */
package br.com.dalrevo.b2news.rest.service;

import br.com.dalrevo.b2news.rest.model.CompanyConfig;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface CompanyService {

    @GET("api/company/{companyId}")
    Call<CompanyConfig> getCompanyConfig(@Path("companyId") int companyId, @Query("version") String version);
}
