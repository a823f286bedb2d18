/*
 * Runs the app's main screen, where a row of bottom image buttons and a right-side navigation
 * drawer each swap a fragment into the content area through replace_fragment. replace_fragment
 * first resets every bottom button to gray, so callers highlight their own button afterwards.
 * onCreate reads the stored access token and role from Prefs to choose the drawer's first entry
 * (login or logout) and whether the add-product button shows, then loads the departments fragment.
 * onBackPressed picks the next fragment from the tag of the visible one instead of popping the
 * back stack. Retrofit calls are enqueued asynchronously, and their callbacks fill the city list,
 * flip the wishlist icon or rewrite stored tokens.
 */
package com.solvanix.alsuper.Controllers;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvanix.alsuper.Adapters.city_adapter;
import com.solvanix.alsuper.Adapters.drawer_adapter;
import com.solvanix.alsuper.Fragments.AddProduct_Fragment;
import com.solvanix.alsuper.Fragments.Cart_Fragment;
import com.solvanix.alsuper.Fragments.Contactus_Fragment;
import com.solvanix.alsuper.Fragments.CreateShop_Fragment;
import com.solvanix.alsuper.Fragments.Departments_Fragment;
import com.solvanix.alsuper.Fragments.Info_Fragment;
import com.solvanix.alsuper.Fragments.Login_Fragment;
import com.solvanix.alsuper.Fragments.NewWishlistProducts_Fragment;
import com.solvanix.alsuper.Fragments.ProfileShop_Fragment;
import com.solvanix.alsuper.Fragments.SearchResult_Fragment;
import com.solvanix.alsuper.Fragments.Search_Fragment;
import com.solvanix.alsuper.Fragments.Settings_Fragment;
import com.solvanix.alsuper.Fragments.ShareOpinion_Fragment;
import com.solvanix.alsuper.Fragments.ShopDetails_Fragment;
import com.solvanix.alsuper.Fragments.Shops_Fragment;
import com.solvanix.alsuper.Fragments.Suggestions_Fragment;
import com.solvanix.alsuper.Fragments.Wishlist_Fragment;
import com.solvanix.alsuper.Models.ApiCityDto;
import com.solvanix.alsuper.Models.GetCitiesOutput;
import com.solvanix.alsuper.Models.LoginOutput;
import com.solvanix.alsuper.R;
import com.solvanix.alsuper.Requests.APIS;
import com.solvanix.alsuper.Requests.Async_Class;
import com.solvanix.alsuper.Requests.Constants;
import com.solvanix.alsuper.Requests.Prefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The activity is also the drawer adapter's click listener, so drawer taps arrive in
 * onclickRecycleItem with the tapped row's position.
 */
public class Activity_Home extends AppCompatActivity implements drawer_adapter.OnRecyclerClick

{



    /**
     * A new Handler is created on each drawer tap; it only carries the delayed fragment switch
     * posted there.
     */
    private android.os.Handler mHandler;

    RecyclerView.LayoutManager mLayoutManager;
    drawer_adapter mAdapter;
    /**
     * titles and Icons are parallel lists whose index is the drawer position handed to
     * Switch_Frags. Index 0 is login or logout, and 1 to 9 are menu1 to menu9, so both lists must
     * be built in the same order as the switch cases.
     */
    ArrayList<String> titles;
    ArrayList<Integer> Icons;
    DrawerLayout Drawer;
    ActionBarDrawerToggle mDrawerToggle;
    ImageView open_menu;
    private RelativeLayout mRelativeLayout;

    private PopupWindow mPopupWindow;




    // To get page controls.
    ImageButton btnsearch, btn_home, btnwishlist, btnnewwishlistproducts, btn_add_product,imgcart, imglocation;
    /**
     * img_add_to_wishlist is bound to R.id.imgwishlist, the same view that set_action_bar shows
     * only in the "shop_details" mode.
     */
    ImageView imgback, img_add_to_wishlist;
    /**
     * loadingPanel is the overlay that show_loading_bar and hide_loading_bar toggle while a
     * request or back navigation runs.
     */
    RelativeLayout loadingPanel;
    ListView lst_cities;
    RecyclerView mRecyclerView;

    // Variables.
    String return_value;
    /**
     * An empty or null token is treated as logged out. It is read from Prefs in onCreate and read
     * again in drawer case 1.
     */
    String maccesstoken;
    String mroleName;
    /**
     * Filled only by the send_request callback when the city request succeeds without an error.
     */
    ArrayList<ApiCityDto> all_cities;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before declare_controls, because findViewById only finds views
        // once the layout is inflated. The listeners below need those fields to be non-null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        declare_controls();

        // Get defaults information.
        maccesstoken = get_Access_token(maccesstoken, get_con());
        // Both helpers ignore the value passed in and return what Prefs currently holds.
        mroleName = get_Role_Name(mroleName, get_con());




        // Each bottom button handler calls replace_fragment first, which grays every button, and
        // then highlights itself. Doing it the other way round would erase the highlight at once.
        btnsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                Fragment new_frag = new Search_Fragment();
                replace_fragment(new_frag, "Search");
                btnsearch.setBackgroundDrawable(getResources().getDrawable(R.color.colorPinkRed));
                btnsearch.setImageResource(R.drawable.search_white);

            }
        });




        btn_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Fragment new_frag = new Departments_Fragment();
                replace_fragment(new_frag, "Departments");
                btn_home.setBackgroundDrawable(getResources().getDrawable(R.color.colorPinkRed));
                btn_home.setImageResource(R.drawable.home_white);

            }
        });




        btnwishlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Fragment new_frag = new Wishlist_Fragment();
                replace_fragment(new_frag, "Wishlist");
                btnwishlist.setBackgroundDrawable(getResources().getDrawable(R.color.colorPinkRed));
                btnwishlist.setImageResource(R.drawable.wishlist_white);

            }
        });




        btnnewwishlistproducts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Fragment new_frag = new NewWishlistProducts_Fragment();
                replace_fragment(new_frag, "NewWishlistProducts");
                btnnewwishlistproducts.setBackgroundDrawable(getResources().getDrawable(R.color.colorPinkRed));
                btnnewwishlistproducts.setImageResource(R.drawable.newwishlistproducts_white);

            }
        });




        // AddProduct_Fragment opened from this button always receives product_id as the string
        // "0".
        btn_add_product.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Fragment new_frag = new AddProduct_Fragment();
                Bundle bundle = new Bundle();
                bundle.putString("product_id", "0");
                new_frag.setArguments(bundle);

                replace_fragment(new_frag, "AddProduct");
                btn_add_product.setBackgroundDrawable(getResources().getDrawable(R.color.colorPinkRed));
                btn_add_product.setImageResource(R.drawable.add_product_white);

            }
        });




        // The back arrow goes through onBackPressed, so it follows the same tag-based routing as
        // the hardware back key.
        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBackPressed();


            }
        });



        // The cart highlights no bottom button, so after replace_fragment all five stay gray.
        imgcart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Fragment new_frag = new Cart_Fragment();
                replace_fragment(new_frag, "Cart");

            }
        });




        // The shared lst_cities field is pointed at this dialog's list before the request is sent,
        // because the send_request callback binds the city adapter to whatever lst_cities holds
        // when the response arrives.
        imglocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Create custom dialog object
                final Dialog dialog = new Dialog(get_con());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_cities);


                // Get all controls.
                lst_cities = (ListView) dialog.findViewById(R.id.lst_cities);


                // Send async request to get all cities.
                Async_Class async_class = new Async_Class();
                // send_request runs on the main thread while the argument is built: it enqueues
                // the Retrofit call and returns straight away, so execute receives an empty
                // string.
                async_class.execute(
                        send_request(get_con(), maccesstoken)
                );



                // Get selected item.
                lst_cities.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {


                        // The list items are the ApiCityDto objects from all_cities. The id is
                        // stored as a decimal string, so for example id 12 is stored as "12" under
                        // user_city_id.
                        ApiCityDto selecteditem = (ApiCityDto) adapter.getItemAtPosition(position);

                        // Set city id to user defaults.
                        Prefs.setDefaults(Constants.user_city_id, new Long(selecteditem.getId()).toString(), get_con());

                        // Close dialog.
                        dialog.dismiss();

                    }
                });




                dialog.show();




            }
        });




        // The shop id and its current wishlist state come from this activity's intent extras.
        // After each successful toggle, add_shop_to_wishlist writes the new state back into those
        // extras, so the next tap sends the opposite request.
        img_add_to_wishlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Show loading progress bar.
                show_loading_bar();

                // Get shop id and added_wishlist.
                Bundle get_data = getIntent().getExtras();
                String current_shop_id = get_data.getString("current_shop_id");
                String current_shop_added_wishlist = get_data.getString("current_shop_added_wishlist");


                // Send async request to manage shop in wishlist.
                Async_Class async_class = new Async_Class();
                async_class.execute(
                        add_shop_to_wishlist(get_con(),maccesstoken, current_shop_id,  current_shop_added_wishlist)
                );


            }
        });




        // Home page define action bar.

        set_action_bar("home", getResources().getString(R.string.app_name));



        // The menu icon opens the drawer from the right edge, the same gravity that
        // onclickRecycleItem and onKeyDown use to close it.
        open_menu = (ImageView)findViewById(R.id.imgmenu);

        // Set buttons.
        titles = new ArrayList<>();
        Icons = new ArrayList<>();

        // Logged in means the token is neither empty nor null. Logged-in users get a logout entry
        // at position 0, and others get a login entry with the add-product button hidden.
        if (!"".equals(maccesstoken) && maccesstoken != null)
        {
            titles.add(getResources().getString(R.string.page_logout));
            Icons.add(R.drawable.logout);

            // Only the Shopkeeper role makes the add-product button visible here. For any other
            // logged-in role, the button keeps whatever visibility the layout gives it.
            if (mroleName.equals("Shopkeeper"))
                btn_add_product.setVisibility(View.VISIBLE);


        }
        else
        {
            titles.add(getResources().getString(R.string.page_login));
            Icons.add(R.drawable.login);

            btn_add_product.setVisibility(View.GONE);

        }




        // menu1 to menu9 take drawer positions 1 to 9 and must match Switch_Frags cases 1 to 9.
        // Their icons are added below in the same order so each index pairs a title with its icon.
        titles.add(getResources().getString(R.string.menu1));
        titles.add(getResources().getString(R.string.menu2));
        titles.add(getResources().getString(R.string.menu3));
        titles.add(getResources().getString(R.string.menu4));
        titles.add(getResources().getString(R.string.menu5));
        titles.add(getResources().getString(R.string.menu6));
        titles.add(getResources().getString(R.string.menu7));
        titles.add(getResources().getString(R.string.menu8));
        titles.add(getResources().getString(R.string.menu9));

        Icons.add(R.drawable.store);
        Icons.add(R.drawable.dailyshow);
        Icons.add(R.drawable.shareapp);
        Icons.add(R.drawable.shareopinion);
        Icons.add(R.drawable.invitestores);
        Icons.add(R.drawable.settings);
        Icons.add(R.drawable.info);
        Icons.add(R.drawable.contactus);
        Icons.add(R.drawable.suggestions);


        mRecyclerView = (RecyclerView)findViewById(R.id.RecyclerView); // Assigning the RecyclerView Object to the xml View

        mRecyclerView.setHasFixedSize(true);                            // Letting the system know that the list objects are of fixed size

        mAdapter = new drawer_adapter(titles,Icons, Activity_Home.this);       // Creating the drawer adapter with titles and icons

        mRecyclerView.setAdapter(mAdapter);                              // Setting the adapter to RecyclerView

        mLayoutManager = new LinearLayoutManager(this);                 // Creating a layout Manager

        mRecyclerView.setLayoutManager(mLayoutManager);                 // Setting the layout Manager

        Drawer = (DrawerLayout) findViewById(R.id.activity_home);        // Drawer object Assigned to the view
        // No toolbar is passed, and both overrides only call super, so the toggle only keeps
        // drawer state in sync.
        mDrawerToggle = new ActionBarDrawerToggle(this,Drawer,null,R.string.openDrawer,R.string.closeDrawer){

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);


            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        }; // Drawer Toggle Object Made
        Drawer.setDrawerListener(mDrawerToggle); // Drawer Listener set to the Drawer toggle
        mDrawerToggle.syncState();               // Finally we set the drawer toggle sync State




        open_menu.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {

                Drawer.openDrawer(Gravity.RIGHT); // Opening
            }

        });


        // Load Department fragment.

        Fragment new_frag = new Departments_Fragment();
        // The first screen is Departments. Like every replace_fragment call, it goes on the back
        // stack under the tag "Departments", and the home button is highlighted afterwards because
        // replace_fragment has just grayed it.
        replace_fragment(new_frag, "Departments");

        btn_home.setBackgroundDrawable(getResources().getDrawable(R.color.colorPinkRed));
        btn_home.setImageResource(R.drawable.home_white);
    }








    // Action on navigation bar.
    @Override
    public void onclickRecycleItem(final int pos) {

        mHandler = new Handler();

        // The switch runs 250 ms later on the main thread while the drawer closes below. Each tap
        // posts its own switch, so quick repeated taps each change the fragment.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                //change fragment
                Switch_Frags(pos);


            }
        }, 250);

        // Close the drawer; the fragment switches after the delay.
        Drawer.closeDrawer(Gravity.RIGHT);


    }



    // Action on navigation bar items without call for closed function.
    public void Switch_Frags(int pos)
    {
        // pos is the drawer row index. The cases follow the order in which onCreate filled titles,
        // where 0 is login or logout and 1 to 9 are the menu entries.
        switch (pos)
        {
            case 0:

                // Logout stores an empty token, which every login check in this class reads as
                // logged out. It then restarts the package's launch activity with
                // FLAG_ACTIVITY_CLEAR_TOP.
                if (titles.get(0) == getResources().getString(R.string.page_logout))
                {
                    // Logout from system.
                    Prefs.setDefaults(Constants.user_access_token, "", get_con());
                    Intent i = get_con().getPackageManager().getLaunchIntentForPackage(get_con().getPackageName());
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
                else
                {
                    // Goto Login page.
                    Fragment new_frag = new Login_Fragment();
                    replace_fragment(new_frag, "Login");
                }
                break;

            case 1:
                // Goto Profile Shop page.
                // Creating a shop changes the stored token and role while this activity runs.
                maccesstoken = get_Access_token(maccesstoken, get_con());
                mroleName = get_Role_Name(mroleName, get_con());

                // Without a token, a dialog explains that login is needed, and closing it opens
                // the Login fragment.
                if (maccesstoken == null || maccesstoken.isEmpty())
                {

                    // Create custom dialog object
                    final Dialog dialog = new Dialog(get_con());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_create_shop);


                    // Get text view.
                    TextView text = (TextView) dialog.findViewById(R.id.lbl_dialog_desc);
                    text.setText(getResources().getString(R.string.page_home_not_login));
                    Button btn_close_dialog = (Button) dialog.findViewById(R.id.btn_dialog_close);
                    // if button is clicked, close the custom dialog
                    btn_close_dialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                            // Goto Login page.
                            Fragment new_frag = new Login_Fragment();
                            replace_fragment(new_frag, "Login");

                        }
                    });
                    dialog.show();
                }
                else
                {

                    // A logged-in Client has no shop yet, so the dialog's close button leads to
                    // CreateShop. Every other role goes straight to a fresh ProfileShop marked as
                    // not reused.
                    if (mroleName.equals("Client"))
                    {

                        // Create custom dialog object
                        final Dialog dialog = new Dialog(get_con());
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_create_shop);



                        // Get text view.
                        TextView text = (TextView) dialog.findViewById(R.id.lbl_dialog_desc);
                        text.setText(getResources().getString(R.string.page_home_create_shop));


                        Button btn_close_dialog = (Button) dialog.findViewById(R.id.btn_dialog_close);
                        // if button is clicked, close the custom dialog
                        btn_close_dialog.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();

                                Fragment new_frag1 = new CreateShop_Fragment();
                                replace_fragment(new_frag1, "CreateShop");

                            }
                        });
                        dialog.show();
                    }
                    else
                    {

                        Fragment new_frag = new ProfileShop_Fragment();
                        ((ProfileShop_Fragment)new_frag).set_Is_Old_Fragment(false);
                        replace_fragment(new_frag, "ProfileShop");
                    }

                }
                break;

            case 2:
                // Goto Department page.

                Fragment new_frag = new Departments_Fragment();
                replace_fragment(new_frag, "Departments");
                break;


            // Sharing launches another app and changes no fragment, so the bottom buttons keep
            // their current look.
            case 3:
                // Share App
                share_app();
                break;



            case 4:
                // Goto Share opinion page.

                Fragment new_frag_5 = new ShareOpinion_Fragment();
                replace_fragment(new_frag_5, "ShareOpinion");
                break;



            case 5:
                // Invite stores item: opens Department page.

                Fragment new_frag_6 = new Departments_Fragment();
                replace_fragment(new_frag_6, "Departments");
                break;



            case 6:
                // Goto Setting page.

                Fragment new_frag_7 = new Settings_Fragment();
                replace_fragment(new_frag_7, "Settings");
                break;



            case 7:
                // Goto Info page.

                Fragment new_frag_8 = new Info_Fragment();
                replace_fragment(new_frag_8, "Info");
                break;



            case 8:
                // Goto Contactus page.

                Fragment new_frag_9 = new Contactus_Fragment();
                replace_fragment(new_frag_9, "Contactus");
                break;



            case 9:
                // Goto Suggestions page.

                Fragment new_frag_10 = new Suggestions_Fragment();
                replace_fragment(new_frag_10, "Suggestions");
                break;
        }
    }


    /**
     * Every navigation in this class goes through here. It grays all bottom buttons, replaces
     * whatever is in content_layout, and adds a back-stack entry named after the tag.
     * onBackPressed relies on these tags to decide where to go, so new fragments need a tag it
     * recognises or they fall back to Departments.
     */
    public void replace_fragment(Fragment frag, String frag_tag)
    {

        default_buttons();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.content_layout, frag, frag_tag);
        ft.addToBackStack(frag_tag);
        ft.commit();

    }


    /**
     * "home" shows the cart, location and small logo; "shop_details" shows back and wishlist; any
     * other value shows only back. The logo is set INVISIBLE rather than GONE so it keeps its
     * space, and the title text is set for every mode.
     */
    public void set_action_bar(String page,String title) {


        ImageView imgback = (ImageView) findViewById(R.id.imgback);
        ImageView imgcart = (ImageView) findViewById(R.id.imgcart);
        ImageView imglocation = (ImageView) findViewById(R.id.imglocation);
        ImageView imgsmalllogo = (ImageView) findViewById(R.id.imgsmalllogo);
        ImageView imgwishlist = (ImageView) findViewById(R.id.imgwishlist);

        TextView lbl_page_title = (TextView) findViewById(R.id.lbl_page_title);
        lbl_page_title.setText(title);



        if (page.equals("home"))
        {
            imgback.setVisibility(View.GONE);
            imgwishlist.setVisibility(View.GONE);
            imgcart.setVisibility(View.VISIBLE);
            imglocation.setVisibility(View.VISIBLE);
            imgsmalllogo.setVisibility(View.VISIBLE);
        }
        else if (page.equals("shop_details"))
        {
            imgback.setVisibility(View.VISIBLE);
            imgwishlist.setVisibility(View.VISIBLE);
            imgcart.setVisibility(View.GONE);
            imglocation.setVisibility(View.GONE);
            imgsmalllogo.setVisibility(View.INVISIBLE);

        }
        else
            {
                imgback.setVisibility(View.VISIBLE);
                imgwishlist.setVisibility(View.GONE);
                imgcart.setVisibility(View.GONE);
                imglocation.setVisibility(View.GONE);
                imgsmalllogo.setVisibility(View.INVISIBLE);
            }


    }




    /**
     * Returns the activity itself, so anonymous listeners and callbacks can pass an activity
     * context to dialogs and Prefs.
     */
    public Context get_con() {
        return this;
    }



    // Show loading progress.
    public void show_loading_bar(){
        loadingPanel.setVisibility(View.VISIBLE);
        // Change Background color with gray A*50%.
        loadingPanel.setBackgroundColor(getColorWithAlpha(Color.BLACK, 0.5f));
        // FLAG_NOT_TOUCHABLE makes the whole window ignore touches until hide_loading_bar clears
        // it, so every show must be paired with a hide on all paths.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
    // Hide loading progress.
    public void hide_loading_bar(){
        loadingPanel.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Keeps the RGB channels and scales only the alpha. For example, Color.BLACK has alpha 255,
     * and 255 × 0.5 = 127.5 rounds to 128, giving 0x80000000, a half-transparent black.
     */
    public static int getColorWithAlpha(int color, float ratio) {
        int alpha = Math.round(Color.alpha(color) * ratio);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        return Color.argb(alpha, r, g, b);
    }





    /**
     * Back navigation never pops the back stack. It finds the first visible fragment, chooses a
     * target by that fragment's tag, and opens it through replace_fragment, which adds a new
     * entry. Only a visible "Departments" finishes the activity.
     */
    @Override
    public void onBackPressed() {

        show_loading_bar();

        FragmentManager fragmentManager = getSupportFragmentManager();

        List<Fragment> fragments = fragmentManager.getFragments();
        // When the manager returns no list, the default back handling runs instead.
        if (fragments != null)
        {

            // Default fragment
            Fragment new_frag = new Departments_Fragment();
            String new_frag_tag = "Departments";

            // Only the first visible fragment in the list is handled, because the break after the
            // tag chain ends the loop.
            for (Fragment fragment : fragments)
            {
                if (fragment != null && fragment.isVisible())
                {
                    // Going back from AddProduct reuses the existing ProfileShop instance if the
                    // manager still holds one, otherwise it uses a new one. The old-fragment flag
                    // is true only in the reuse case, since a new instance is not in the list.
                    if (fragment.getTag().equals("AddProduct"))
                    {
                        Fragment new_frag1 = new ProfileShop_Fragment();
                        for (Fragment frag : fragments)
                        {
                            if (frag != null && frag.getTag().equals("ProfileShop"))
                                new_frag1 = frag;
                        }

                        ((ProfileShop_Fragment)new_frag1).set_Is_Old_Fragment(fragments.contains(new_frag1));
                        replace_fragment(new_frag1, "ProfileShop");
                    }


                    else if (fragment.getTag().equals("MyProductDetails"))
                    {
                        Fragment new_frag1 = new ProfileShop_Fragment();
                        for (Fragment frag : fragments)
                        {
                            if (frag != null && frag.getTag().equals("ProfileShop"))
                                new_frag1 = frag;
                        }

                        ((ProfileShop_Fragment)new_frag1).set_Is_Old_Fragment(fragments.contains(new_frag1));
                        replace_fragment(new_frag1, "ProfileShop");
                    }

                    else if (fragment.getTag().equals("ProductDetails"))
                    {
                        Fragment new_frag1 = new ShopDetails_Fragment();
                        for (Fragment frag : fragments)
                        {
                            if (frag != null && frag.getTag().equals("ShopDetails"))
                                new_frag1 = frag;
                        }

                        ((ShopDetails_Fragment)new_frag1).set_Is_Old_Fragment(true);
                        replace_fragment(new_frag1, "ShopDetails");
                    }

                    else if (fragment.getTag().equals("SearchResult"))
                    {
                        Fragment new_frag1 = new Search_Fragment();
                        replace_fragment(new_frag1, "Search");
                    }


                    else if (fragment.getTag().equals("ProfileShop"))
                    {
                        new_frag = new Departments_Fragment();
                        replace_fragment(new_frag, "Departments");

                    }

                    else if (fragment.getTag().equals("ShopDetails"))
                    {
                        for (Fragment frag : fragments)
                        {
                            if (frag != null && frag.getTag().equals("Shops"))
                            {
                                new_frag = frag;
                                new_frag_tag = "Shops";

                                // Reuse the existing fragment instance.
                                ((Shops_Fragment)new_frag).set_Is_Old_Fragment(true);

                            }
                            else if (frag != null && frag.getTag().equals("SearchResult"))
                            {
                                new_frag = frag;
                                new_frag_tag = "SearchResult";

                                // Reuse the existing fragment instance.
                                ((SearchResult_Fragment)new_frag).set_Is_Old_Fragment(true);

                            }
                        }


                        replace_fragment(new_frag, new_frag_tag);

                    }

                    else if (fragment.getTag().equals("Departments"))
                    {
                        // Back on the home page leaves the app.
                        finish();
                    }

                    else
                    {
                        Fragment new_frag1 = new Departments_Fragment();
                        replace_fragment(new_frag1, "Departments");
                    }
                    break;
                }
            }
        }
        else
        {

            super.onBackPressed();
        }




        // All bottom buttons end up gray after back navigation, including the one replace_fragment
        // would otherwise leave for a caller to highlight.
        default_buttons();
        hide_loading_bar();




    }



    // Defaults information.
    public String get_Access_token(String maccesstoken, Context context) {
        // Each getter reads one Prefs key; the parameter value is overwritten and never used.
        maccesstoken = Prefs.getDefaults(Constants.user_access_token, context);
        return maccesstoken;
    }
    public String get_Registeration_Device(Context context) {
        String reg_dev = Prefs.getDefaults(Constants.Registeration_Device, context);
        return reg_dev;
    }
    public String get_Role_Name(String roleName, Context context) {
        roleName = Prefs.getDefaults(Constants.user_role_name, context);
        return roleName;
    }


    // Send async web request.
    public String send_request(final Context context, final String mAccessToken)
    {



        // To hold parameter for webservice.
        final HashMap<String, Object> jsonParams = new HashMap<>();


        // Value returned to the caller.
        return_value = "";




        // Each request builds its own OkHttp client and Retrofit instance, with both read and
        // connect timeouts set to Constants.Connect_Timeout seconds. The city request sends an
        // empty parameter map.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS)
                .connectTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS)
                .build();






        // get retrofit instance
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://shop-backend.example/api/alsuper/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();


        // Get api interface object.
        APIS _apis = retrofit.create(APIS.class);


        // make request to send data.
        Call<GetCitiesOutput> conn = _apis.GetCities(
                jsonParams,
                "application/json"
        );


        // make response from data that return.
        conn.enqueue(new Callback<GetCitiesOutput>() {
            @Override
            public void onResponse(Call<GetCitiesOutput> call, Response<GetCitiesOutput> response) {


                if (response.isSuccessful())
                {


                    // Get all response.
                    GetCitiesOutput response_model = response.body();

                    // An error counts only when it is non-null, non-empty and not the literal text
                    // "null". All three checks must pass for the toast.
                    if (!"".equals(response_model.geterror())
                            && !"null".equals(response_model.geterror())
                            && response_model.geterror() != null
                        ) {

                        Toast toast = Toast.makeText(context.getApplicationContext(), response_model.geterror(), Toast.LENGTH_LONG);
                        toast.show();

                    }
                    else
                    {

                        // The new adapter is bound to lst_cities, which by this time points at the
                        // list in the most recently opened city dialog.
                        all_cities = response_model.getCities();


                        city_adapter adapter = new city_adapter(context.getApplicationContext(), all_cities);
                        lst_cities.setAdapter(adapter);

                    }
                }
                else
                {
                    // A non-2xx response shows only the generic error message; the response body
                    // is not read.
                    Toast toast = Toast.makeText(context.getApplicationContext(), getResources().getString(R.string.message_error), Toast.LENGTH_LONG);
                    toast.show();
                }

            }



            @Override
            public void onFailure(Call<GetCitiesOutput> call, Throwable t) {
                return_value = "";
                Toast.makeText(context.getApplicationContext(), getResources().getString(R.string.message_error), Toast.LENGTH_LONG).show();

            }
        });



        // Always returns an empty string, because return_value was reset above and the callbacks
        // run only after this method has returned.
        return return_value;

    }




    // Check for valid access token.
    public String check_access_token_valid(final Context context, final String mAccessToken)
    {



        // Sends the stored token as a Bearer header. If the response body is exactly "error", the
        // stored token is cleared, so later checks in this class treat the user as logged out.
        // Failures and other bodies change nothing.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS)
                .connectTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS)
                .build();






        // get retrofit instance
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://shop-backend.example/api/Account/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();


        // Get api interface object.
        APIS _apis = retrofit.create(APIS.class);


        // make final access token.
        String _mAccessToken = "Bearer " + mAccessToken;



        // make request to send data.
        Call<String> conn = _apis.CheckValidAccesToken(
                "application/json",
                _mAccessToken
        );


        // make response from data that return.
        conn.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {


                if (response.isSuccessful())
                {


                    // Get all response.
                    String response_model = response.body();

                    // Clear access token.
                    if ("error".equals(response_model))
                    {
                        Prefs.setDefaults(Constants.user_access_token, "", context);
                    }
                }


            }



            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });



        // Returns the token it was given, unchanged and before the check completes. Any clearing
        // shows only on the next Prefs read.
        return mAccessToken;

    }









    // Check refresh access token.
    public String check_access_token_refresh(final Context context, final String mAccessToken)
    {


        // Get refresh token.
        String _refresh_token = Prefs.getDefaults(Constants.user_refresh_token, context);


        // To hold parameter for webservice.
        final HashMap<String, Object> jsonParams = new HashMap<>();
        // The refresh token from Prefs goes in the body, while the current access token still goes
        // in the Bearer header below.
        jsonParams.put("RefreshToken", _refresh_token);




        // A read timeout of 0 means OkHttp waits for the response without limit. Only the connect
        // step uses Constants.Connect_Timeout.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(0, TimeUnit.SECONDS)
                .connectTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS)
                .build();




        // make final access token.
        String _mAccessToken = "Bearer " + mAccessToken;



        // get retrofit instance
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://shop-backend.example/api/Account/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();


        // Get api interface object.
        APIS _apis = retrofit.create(APIS.class);




        // make request to send data.
        Call<LoginOutput> conn = _apis.CheckRefreshAccesToken(
                jsonParams,
                "application/json",
                _mAccessToken
        );


        // make response from data that return.
        conn.enqueue(new Callback<LoginOutput>() {
            @Override
            public void onResponse(Call<LoginOutput> call, Response<LoginOutput> response) {
                if (response.isSuccessful())
                {


                    // Get all response.
                    LoginOutput response_model = response.body();

                    // This is the no-error case: the error is empty, the literal "null", or null.
                    // Access token, refresh token and role are each stored only when present, so a
                    // partial response keeps the older stored values for the missing fields.
                    if ("".equals(response_model.geterror())
                            || "null".equals(response_model.geterror())
                            || response_model.geterror() == null
                        )
                    {


                        if (!"".equals(response_model.getAccessToken())
                                && !"null".equals(response_model.getAccessToken())
                                && response_model.getAccessToken() != null)
                        {
                            Prefs.setDefaults(Constants.user_access_token, response_model.getAccessToken(), context);
                        }
                        if (!"".equals(response_model.getRefreshToken())
                                && !"null".equals(response_model.getRefreshToken())
                                && response_model.getRefreshToken() != null
                                )
                        {
                            Prefs.setDefaults(Constants.user_refresh_token, response_model.getRefreshToken(), context);
                        }
                        if (!"".equals(response_model.getRole())
                                && !"null".equals(response_model.getRole())
                                && response_model.getRole() != null)
                        {
                            Prefs.setDefaults(Constants.user_role_name, response_model.getRole(), context);
                        }

                    }
                }


            }



            @Override
            public void onFailure(Call<LoginOutput> call, Throwable t) {

            }
        });


        // Returns the token passed in, not a refreshed one. Callers see a new token only by
        // reading Prefs again after the callback has run.
        return mAccessToken;

    }





    // Change background for all button to gray.
    public void default_buttons()
    {

        // Resets only the five bottom buttons to a gray background and gray icon. The cart and
        // location buttons are not touched.
        btnsearch.setBackgroundDrawable(getResources().getDrawable(R.color.colorGrayBlack));
        btn_home.setBackgroundDrawable(getResources().getDrawable(R.color.colorGrayBlack));
        btnwishlist.setBackgroundDrawable(getResources().getDrawable(R.color.colorGrayBlack));
        btnnewwishlistproducts.setBackgroundDrawable(getResources().getDrawable(R.color.colorGrayBlack));
        btn_add_product.setBackgroundDrawable(getResources().getDrawable(R.color.colorGrayBlack));

        btnsearch.setImageResource(R.drawable.search);
        btn_home.setImageResource(R.drawable.home_gray);
        btnwishlist.setImageResource(R.drawable.wishlist);
        btnnewwishlistproducts.setImageResource(R.drawable.newwishlistproducts);
        btn_add_product.setImageResource(R.drawable.add_product);

    }


    /**
     * Binds the fields used throughout the class and must run after setContentView. imgcart and
     * imglocation are cast to ImageButton, while imgback and img_add_to_wishlist stay ImageView.
     */
    public void declare_controls()
    {


        // To reference layout.
        mRelativeLayout = (RelativeLayout) findViewById(R.id.layout_main_page);


        btnsearch = (ImageButton) findViewById(R.id.btnsearch);
        btn_home = (ImageButton) findViewById(R.id.btn_home);
        btnwishlist = (ImageButton) findViewById(R.id.btnwishlist);
        btnnewwishlistproducts = (ImageButton) findViewById(R.id.btnnewwishlistproducts);
        btn_add_product = (ImageButton) findViewById(R.id.btn_add_product);


        imgback = (ImageView) findViewById(R.id.imgback);
        imgcart = (ImageButton) findViewById(R.id.imgcart);
        imglocation = (ImageButton) findViewById(R.id.imglocation);


        img_add_to_wishlist = (ImageView) findViewById(R.id.imgwishlist);


        loadingPanel = (RelativeLayout) findViewById(R.id.loadingPanel);
    }




    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The drawer is closed on the back key, and the event still goes to super, so the key's
        // normal back handling continues as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Drawer.closeDrawer(Gravity.RIGHT);
        }

        return super.onKeyDown(keyCode, event);
    }



    // Send async web request.
    public String add_shop_to_wishlist(
                                        final Context context,
                                       final String mAccessToken,
                                       final String shop_id,
                                       final String added_wishlist)
    {



        // To hold parameter for webservice.
        final HashMap<String, Object> jsonParams = new HashMap<>();


        // DeviceType is always "2". AddToWishlist asks for the opposite of the current state:
        // "true" becomes "false", and anything else, including null, becomes "true".
        jsonParams.put("ShopId", shop_id);
        jsonParams.put("RegisterationDevice", get_Registeration_Device(context));
        jsonParams.put("DeviceType", "2");
        jsonParams.put("AddToWishlist", ("true".equals(added_wishlist) ? "false" : "true"));


        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS)
                .connectTimeout(Constants.Connect_Timeout, TimeUnit.SECONDS)
                .build();






        // get retrofit instance
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://shop-backend.example/api/alsuper/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();


        // Get api interface object.
        APIS _apis = retrofit.create(APIS.class);


        // make final access token.
        String _mAccessToken = "Bearer " + mAccessToken;



        // make request to send data.
        Call<String> conn = _apis.ManageShopInWishList(
                jsonParams,
                "application/json",
                _mAccessToken
        );


        // make response from data that return.
        conn.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {


                // hide_loading_bar runs after every response branch and in onFailure, which
                // balances the show_loading_bar call in the wishlist click handler.
                if (response.isSuccessful())
                {


                    // Get all response.
                    String response_model = response.body();
                    // Only the exact body "success" counts as done. Any other body is shown to the
                    // user as the error text.
                    if (response_model.equals("success"))
                    {

                        // This branches on the state before the request: a shop that was in the
                        // wishlist has just been removed, so it gets the outline icon and the
                        // delete message.
                        if ("true".equals(added_wishlist))
                        {
                            img_add_to_wishlist.setImageResource(R.drawable.add_to_wishlist_white);

                            // Success message. deleted from wishlist.
                            Toast toast = Toast.makeText(
                                    context.getApplicationContext(),
                                    getResources().getString(R.string.page_shop_delete_from_wishlist),
                                    Toast.LENGTH_LONG
                            );
                            toast.show();

                        }
                        else
                        {
                            img_add_to_wishlist.setImageResource(R.drawable.favorite);

                            // Success message. added to wishlist.
                            Toast toast = Toast.makeText(
                                    context.getApplicationContext(),
                                    getResources().getString(R.string.page_shop_add_to_wishlist),
                                    Toast.LENGTH_LONG
                            );
                            toast.show();

                        }



                        // Set current shop added to wishlist or not.
                        Bundle bundle = new Bundle();
                        // Stores the new state in this activity's intent, the same one the click
                        // handler reads next time. For example, "false" sends AddToWishlist
                        // "true", and on success the extra becomes "true".
                        bundle.putString("current_shop_id", shop_id);
                        bundle.putString("current_shop_added_wishlist", ("true".equals(added_wishlist) ? "false" : "true"));

                        Intent intent = getIntent();
                        intent.putExtras(bundle);


                    }
                    else
                    {
                        // Raise error message.
                        Toast toast = Toast.makeText(
                                context.getApplicationContext(),
                                response_model,
                                Toast.LENGTH_LONG
                        );
                        toast.show();
                    }
                }
                else
                {

                    Toast toast = Toast.makeText(context.getApplicationContext(),
                            getResources().getString(R.string.message_error),
                            Toast.LENGTH_LONG
                    );
                    toast.show();
                }



                // Hide loading progress bar.
                hide_loading_bar();

            }



            @Override
            public void onFailure(Call<String> call, Throwable t) {


                // Hide loading progress bar.
                hide_loading_bar();



                Toast toast = Toast.makeText(context.getApplicationContext(),
                        getResources().getString(R.string.message_error),
                        Toast.LENGTH_LONG
                );
                toast.show();

            }
        });



        // Returns an empty string at once; the result is only shown through the callbacks.
        return "";

    }


    /**
     * Only the exact string "false" shows the outline icon. Any other value, null included, shows
     * the filled favorite icon.
     */
    public void change_wishlist_image(String added_wishlist)
    {


        if ("false".equals(added_wishlist))
            img_add_to_wishlist.setImageResource(R.drawable.add_to_wishlist_white);
        else
            img_add_to_wishlist.setImageResource(R.drawable.favorite);

    }





    /**
     * Sends a plain-text ACTION_SEND intent carrying the app's store link in the text, HTML text
     * and stream extras. It is started directly, without a chooser.
     */
    public void share_app()
    {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, "*/*");
        intent.putExtra(Intent.EXTRA_STREAM, "https://play.google.com/store/apps/details?id=YOUR_APP_ID");
        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.page_settings_share_app_text));
        intent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_HTML_TEXT, "https://play.google.com/store/apps/details?id=YOUR_APP_ID");
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=YOUR_APP_ID");
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, "https://shop-backend.example/assets/layout/img/alsuper-logo.png");
        intent.putExtra(Intent.EXTRA_PACKAGE_NAME, "YOUR_APP_ID");

        startActivity(intent);

    }









}
