/*
 * Declares the shop backend's HTTP endpoints as a Retrofit service interface. A Retrofit instance
 * turns each method into a Call whose path is resolved against its base URL, whose body is the
 * given map serialized by the configured converter, and whose headers come from the string
 * arguments. Most endpoints are POST with a map body and an explicit Content-Type, and those that
 * act for a signed-in user also take an Authorization value. No request is sent until the caller
 * runs execute or enqueue, as Request_Login does with Get_Home.
 */
package com.solvanix.alsuper.Requests;

import com.solvanix.alsuper.Models.GetAboutAppOutput;
import com.solvanix.alsuper.Models.GetCartOutput;
import com.solvanix.alsuper.Models.GetCategoriesByDepartmentIdOutput;
import com.solvanix.alsuper.Models.GetCitiesOutput;
import com.solvanix.alsuper.Models.GetClientDataOutput;
import com.solvanix.alsuper.Models.GetContactusOutput;
import com.solvanix.alsuper.Models.GetDepartmentShopsOutput;
import com.solvanix.alsuper.Models.GetHomeOutput;
import com.solvanix.alsuper.Models.GetMyShopDetailsOutput;
import com.solvanix.alsuper.Models.GetProductDetailsOutput;
import com.solvanix.alsuper.Models.GetProductForShopOutput;
import com.solvanix.alsuper.Models.GetProductsByMyShopIdOutput;
import com.solvanix.alsuper.Models.GetProductsByShopIdOutput;
import com.solvanix.alsuper.Models.GetRegionsByCityIdOutput;
import com.solvanix.alsuper.Models.GetSearchOutput;
import com.solvanix.alsuper.Models.GetSearchResultOutput;
import com.solvanix.alsuper.Models.GetShopAccountOutput;
import com.solvanix.alsuper.Models.GetShopDataOutput;
import com.solvanix.alsuper.Models.GetShopDetailsOutput;
import com.solvanix.alsuper.Models.GetUserAccountOutput;
import com.solvanix.alsuper.Models.LoginOutput;
import com.solvanix.alsuper.Models.ManageUserRatingOutput;
import com.solvanix.alsuper.Models.PostProductForShopOutput;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Paths have no leading slash, so Retrofit appends them after the base URL's path. Retrofit only
 * accepts a base URL that ends in '/', which the Sub_Domain constants in Constants do.
 */
public interface APIS {

    /**
     * Returns the same model as Login, CreateShopAccount and CreateUserAccount, so one response
     * handler can serve all four. The token goes into the Authorization header exactly as given,
     * so any scheme prefix must already be in the string.
     */
    @POST("CheckRefreshAccesToken")
    Call<LoginOutput> CheckRefreshAccesToken(@Body HashMap<String, Object> prams, @Header("Content-Type") String header_type, @Header("Authorization") String token);

    @POST("Login")
    Call<LoginOutput> Login(@Body HashMap<String, Object> prams, @Header("Content-Type") String header_type);

    @GET("CheckValidAccesToken")
    Call<String> CheckValidAccesToken(@Header("Content-Type") String content_type, @Header("Authorization") String token);

    @POST("AboutApp")
    Call<GetAboutAppOutput> Get_AboutApp(@Body HashMap<String, Object> prams, @Header("Content-Type") String header_type);

    /**
     * Posts to the same path as GetShopData. The two methods differ only in the model the reply is
     * decoded into, so the server's JSON must fit whichever one the caller picks.
     */
    @POST("GetAlSuperShopAccount")
    Call<GetShopAccountOutput> GetShopAccount(@Body HashMap<String, Object> prams, @Header("Content-Type") String header_type, @Header("Authorization") String token);

    /**
     * Calls typed as String, like this one, give the caller no model fields, and the converter
     * decides how the body becomes that String.
     */
    @POST("AddToCart")
    Call<String> AddToCart(@Body HashMap<String, Object> prams, @Header("Content-Type") String header_type, @Header("Authorization") String token);

    @POST("DeleteFromCart")
    Call<GetCartOutput> DeleteFromCart(@Body HashMap<String, Object> prams, @Header("Content-Type") String header_type, @Header("Authorization") String token);

    @POST("CategoriesByDepartmentId")
    Call<GetCategoriesByDepartmentIdOutput> GetCategoriesByDepartmentId(@Body HashMap<String, Object> prams, @Header("Content-Type") String header_type);

    @POST("AddComplaintsOrProposals")
    Call<String> AddComplaintsOrProposals(@Body HashMap<String, Object> prams, @Header("Content-Type") String header_type);

    @POST("GetCities")
    Call<GetCitiesOutput> GetCities(@Body HashMap<String, Object> prams, @Header("Content-Type") String header_type);

    /**
     * Shares its path with GetUserAccount but decodes the reply into a different model.
     */
    @POST("GetAlSuperUserAccount")
    Call<GetClientDataOutput> GetClientData(@Body HashMap<String, Object> prams, @Header("Content-Type") String header_type, @Header("Authorization") String token);

    @POST("Contactus")
    Call<GetContactusOutput> Get_Contactus(@Body HashMap<String, Object> prams, @Header("Content-Type") String header_type);

    @POST("Department")
    Call<GetDepartmentShopsOutput> Get_Department_Shops(@Body HashMap<String, Object> prams, @Header("Content-Type") String header_type);

    @POST("GetProductForShop")
    Call<GetProductForShopOutput> GetProductForMyShop(@Body HashMap<String, Object> prams, @Header("Content-Type") String header_type, @Header("Authorization") String token);

    @POST("CreateAlSuperShopAccount")
    Call<LoginOutput> CreateShopAccount(@Body HashMap<String, Object> prams, @Header("Content-Type") String header_type, @Header("Authorization") String token);

    @POST("CreateAlSuperUserAccount")
    Call<LoginOutput> CreateUserAccount(@Body HashMap<String, Object> prams, @Header("Content-Type") String header_type, @Header("Authorization") String token);

    @POST("MyShopDetails")
    Call<GetMyShopDetailsOutput> Get_MyShopDetails(@Body HashMap<String, Object> prams, @Header("Content-Type") String header_type, @Header("Authorization") String token);

    @POST("ProductDetails")
    Call<GetProductDetailsOutput> Get_ProductDetails(@Body HashMap<String, Object> prams, @Header("Content-Type") String header_type);

    @POST("ProductsByShopId")
    Call<GetProductsByShopIdOutput> Get_ProductsByShopId(@Body HashMap<String, Object> prams, @Header("Content-Type") String header_type);

    @POST("Search")
    Call<GetSearchOutput> Get_Search(@Body HashMap<String, Object> prams, @Header("Content-Type") String header_type);

    @POST("SearchResult")
    Call<GetSearchResultOutput> Get_SearchResult(@Body HashMap<String, Object> prams, @Header("Content-Type") String header_type);

    @POST("ShopDetails")
    Call<GetShopDetailsOutput> Get_ShopDetails(@Body HashMap<String, Object> prams, @Header("Content-Type") String header_type, @Header("Authorization") String token);

    /**
     * Decoded into the search-result model, as are SearchResult, WishListByDevice and
     * DeleteShopFromWishList, so code that reads GetSearchResultOutput can handle all four
     * sources.
     */
    @POST("ShopsByCategoryId")
    Call<GetSearchResultOutput> Get_ShopsByCategoryId(@Body HashMap<String, Object> prams, @Header("Content-Type") String header_type);

    /**
     * Unlike the other public lookups, Splash sends an Authorization header, and its reply is
     * still a bare String.
     */
    @POST("Splash")
    Call<String> Get_Splash(@Body HashMap<String, Object> prams, @Header("Content-Type") String header_type, @Header("Authorization") String token);

    /**
     * The terms reply is decoded with the about-app model, so both endpoints must return the same
     * shape.
     */
    @POST("Terms")
    Call<GetAboutAppOutput> Get_Terms(@Body HashMap<String, Object> prams, @Header("Content-Type") String header_type);

    @POST("RegionsByCityId")
    Call<GetRegionsByCityIdOutput> GetRegionsByCityId(@Body HashMap<String, Object> prams, @Header("Content-Type") String header_type);

    /**
     * DeleteFromCart returns the same GetCartOutput as this fetch, so a delete's reply can be
     * handled like a fresh cart read. AddToCart returns only a String.
     */
    @POST("GetCart")
    Call<GetCartOutput> Get_CartList(@Body HashMap<String, Object> prams, @Header("Content-Type") String header_type, @Header("Authorization") String token);

    @POST("Home")
    Call<GetHomeOutput> Get_Home(@Body HashMap<String, Object> prams, @Header("Content-Type") String header_type);

    /**
     * Posts to PostProductForShop, while GetProductForMyShop reads from GetProductForShop.
     * Removing a product is a separate call, DeleteProductFromShop, which returns a String.
     */
    @POST("PostProductForShop")
    Call<PostProductForShopOutput> ManageProductForMyShop(@Body HashMap<String, Object> prams, @Header("Content-Type") String header_type, @Header("Authorization") String token);

    @POST("GetAlSuperUserAccount")
    Call<GetUserAccountOutput> GetUserAccount(@Body HashMap<String, Object> prams, @Header("Content-Type") String header_type, @Header("Authorization") String token);

    @POST("WishListByDevice")
    Call<GetSearchResultOutput> Get_WishListResult(@Body HashMap<String, Object> prams, @Header("Content-Type") String header_type, @Header("Authorization") String token);

    @POST("DeleteShopFromWishList")
    Call<GetSearchResultOutput> DeleteShopFromWishList(@Body HashMap<String, Object> prams, @Header("Content-Type") String header_type, @Header("Authorization") String token);

    @POST("DeleteProductFromShop")
    Call<String> DeleteProductFromShop(@Body HashMap<String, Object> prams, @Header("Content-Type") String header_type, @Header("Authorization") String token);

    @POST("ManageShopInWishList")
    Call<String> ManageShopInWishList(@Body HashMap<String, Object> prams, @Header("Content-Type") String header_type, @Header("Authorization") String token);

    /**
     * Wish-list products come back in the same model as a shop's product list.
     */
    @POST("WishListProductsByDevice")
    Call<GetProductsByShopIdOutput> Get_WishListProducts(@Body HashMap<String, Object> prams, @Header("Content-Type") String header_type, @Header("Authorization") String token);

    @POST("ProductsByMyShopId")
    Call<GetProductsByMyShopIdOutput> Get_ProductsByMyShopId(@Body HashMap<String, Object> prams, @Header("Content-Type") String header_type, @Header("Authorization") String token);

    @POST("ShareYourOpinion")
    Call<ManageUserRatingOutput> ShareYourOpinion(@Body HashMap<String, Object> prams, @Header("Content-Type") String header_type, @Header("Authorization") String token);

    @POST("GetAlSuperShopAccount")
    Call<GetShopDataOutput> GetShopData(@Body HashMap<String, Object> prams, @Header("Content-Type") String header_type, @Header("Authorization") String token);
}
