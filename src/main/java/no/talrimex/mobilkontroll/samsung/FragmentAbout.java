/*
 * Shows the About screen: onCreateView fills in the app's version name from the package manager,
 * and onActivityCreated sets scrollable HTML about text, chosen by product flavor and filled with
 * the flavor's support phone number.
 */
package no.talrimex.mobilkontroll.samsung;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import no.evromex.fmdm.customviews.TelenorTextView;
import no.talrimex.mobilkontroll.samsung.global.Constants;
import no.talrimex.mobilkontroll.samsung.helpers.FlavorHelper;
import no.talrimex.mobilkontroll.samsung.helpers.StringHelper;

public class FragmentAbout extends Fragment implements Constants
{

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      View rootView = inflater.inflate(R.layout.fragment_about, container, false);
      //  Get versionName from the application context.
      try
      {
         // The version name comes from the installed package's info; if the lookup throws
         // NameNotFoundException, the view is left as the layout defines it.
         String versionName = FMDMApplication.getAppContext().getPackageManager().getPackageInfo(FMDMApplication.getAppContext().getPackageName(), 0).versionName;
         if (!TextUtils.isEmpty(versionName))
         {
            ((TelenorTextView) rootView.findViewById(R.id.tv_versionName)).setText(getString(R.string.versionName, versionName));
         }
         else
         {
            // An empty or null version name hides the line instead of showing a blank label.
            rootView.findViewById(R.id.tv_versionName).setVisibility(View.GONE);
         }
      }
      catch (PackageManager.NameNotFoundException ignored)
      {
      }
      return rootView;
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState)
   {
      super.onActivityCreated(savedInstanceState);
      if (getView() != null)
      {
         Spanned about;
         // The SIKKERMOBIL text is read as-is, while other products take the product-adjusted
         // string from StringHelper; both get the support phone number as their format argument.
         if (FlavorHelper.getProduct() == Constants.Product.SIKKERMOBIL)
         {
            about = getStringWithHtml(R.string.about_sikkermobil, false, FlavorHelper.getString(R.string.support_phonenumber));
         }
         else
         {
            about = getStringWithHtml(R.string.about, true, FlavorHelper.getString(R.string.support_phonenumber));
         }
         //noinspection ConstantConditions
         ((TelenorTextView) getView().findViewById(R.id.tv_about)).setText(about);
         ((TelenorTextView) getView().findViewById(R.id.tv_about)).setMovementMethod(new ScrollingMovementMethod());
      }
   }

   /**
    * Runs String.format with formatArgs before HTML parsing, so format specifiers are replaced
    * first and any markup inside the arguments is parsed as HTML too.
    */
   public Spanned getStringWithHtml(int resId, boolean includeProductNameString, Object... formatArgs)
   {
      if (includeProductNameString)
      {
         return Html.fromHtml(String.format(StringHelper.getCorrectProductString(resId), formatArgs));
      }
      else
      {
         return Html.fromHtml(String.format(getString(resId), formatArgs));
      }
   }
}
