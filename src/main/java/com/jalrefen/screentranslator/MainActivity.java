/*
 * Runs the main chat-style translation screen. Typed text goes to TranslateTask under a random id,
 * and translations come back as broadcasts that resultReceiver saves to HistoryDatabase and shows
 * in the ChatView. onCreate wires the views, navigation drawer, send button and language lists,
 * registers the receiver and starts a license check whose callbacks can stop ServiceTranslate and
 * close the screen. The switch starts or stops ServiceTranslate, and onResume resyncs the switch,
 * background colour, chat history and spinners from the service state and shared preferences. The
 * drawer and spinners store their choices under the "translator", "tolang" and "fromlang"
 * preferences instead of holding them in fields.
 */
package com.jalrefen.screentranslator;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.b.a.a.a.m;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.rubengees.introduction.IntroductionBuilder;
import com.rubengees.introduction.entity.Slide;
import com.jalrefen.screentranslator.chatview.ChatView;
import com.jalrefen.screentranslator.chatview.message.ChatMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class MainActivity extends AppCompatActivity
{

	SwitchCompat serviceSwitch;
	RelativeLayout backgroundLayout;
	Toolbar toolbar;
	Drawer drawer;
	ChatView chatView;
	HistoryDatabase historyDb;
	ListView chatList;
	/**
	 * Starts true so the first onPause after creation skips the swap step; the switch sets it true
	 * again when it starts the service, and every onPause resets it to false.
	 */
	boolean userStartedService = true;
	AppCompatSpinner toLangSpinner;
	AppCompatSpinner fromLangSpinner;
	AppCompatImageButton changeLangButton;
	/**
	 * Codes parallel to the spinner entries by position, so a selected position indexes straight
	 * into these lists; they must be filled before a spinner callback or restoreLanguageSelection
	 * runs.
	 */
	private List<String> toLangCodes;
	private List<String> fromLangCodes;
	private LicenseChecker licenseChecker;
	private LicenseCheckerCallback licenseCallback;

	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired,
	 * because unregistering a receiver that was never registered throws.
	 */
	BroadcastReceiver resultReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			AppUtils.log("onResultReceiver()");
			// Passing true makes getResultExtras return an empty bundle instead of null, so the
			// getString calls below yield null rather than throwing when the sender attached no
			// extras.
			Bundle resultExtras = getResultExtras(true);
			String translated = resultExtras.getString("translated");
			String data = resultExtras.getString("data");
			String id = resultExtras.getString("id");

			// The original text ("data") and the translation are stored together under one id, and
			// the row is written before the view is updated so onResume can rebuild the same
			// message from the database.
			HistoryDatabase historyDb = new HistoryDatabase(context);
			historyDb.insert(new TranslationRecord(id, data, translated));

			chatView.addMessage(new ChatMessage(id, translated, 0, ChatMessage.MessageSender.RECEIVED));
			return;
		}
	};

	private void doLicenseCheck2()
	{
		AppUtils.log("doLicenseCheck()");
		licenseChecker.checkAccess(licenseCallback);
	}

	/**
	 * Builds and shows the dialog and returns it. A reason of exactly 1 selects the retry wording
	 * and makes the positive button rerun the check; any other value shows the buy wording, opens
	 * the app's store page and finishes. Quit and cancelling by back both finish the activity.
	 */
	protected Dialog showLicenseDialog2(int reason)
	{
		AppUtils.log("showLicenseDialog()");
		final boolean retry = reason == 1;
		return new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.app_is_not_licensed)).setMessage((retry ? getString(R.string.license_dialog_body_retry) : getString(R.string.license_dialog_body))).setPositiveButton(retry ? getString(R.string.retry) : getString(R.string.buy), new DialogInterface.OnClickListener()
		{
			// Copies the captured final flag into the listener so onClick can read it.
			boolean isRetry = retry;

			@Override
			public void onClick(DialogInterface di, int arg1)
			{
				if(isRetry)
				{
					doLicenseCheck2();
				}
				else
				{
					Intent marketIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://market.android.com/details?id=" + getPackageName()));
					startActivity(marketIntent);
					finish();
				}
			}
		}).setNegativeButton(getString(R.string.quit), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface di, int arg1)
			{
				finish();
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface arg0)
			{
				finish();
			}
		}).show();
	}

	/**
	 * Fills both code lists from the string-array resources in resource order, so their indexes
	 * match the spinner entries defined from the same order.
	 */
	private void loadLanguageArrays()
	{
		toLangCodes = new ArrayList<>();
		fromLangCodes = new ArrayList<>();
		if(toLangCodes.isEmpty())
		{
			String[] toLangCodesArray = getResources().getStringArray(R.array.tolang_values);
			for(int i = 0; i < toLangCodesArray.length; i++)
			{
				toLangCodes.add(toLangCodesArray[i]);
			}
		}
		if(fromLangCodes.isEmpty())
		{
			String[] fromLangCodesArray = getResources().getStringArray(R.array.fromlang_values);
			for(int i = 0; i < fromLangCodesArray.length; i++)
			{
				fromLangCodes.add(fromLangCodesArray[i]);
			}
		}
		AppUtils.log("Lang arrays Loaded");
	}

	@Override
	protected void onDestroy()
	{
		unregisterReceiver(resultReceiver);
		super.onDestroy();
	}

	/**
	 * Builds the drawer in a fixed order: settings, a divider, the four translator choices, then
	 * any installed dictionary items, then a divider, rating, contact and version.
	 * addDictionaryItems runs after build() because it adds to the drawer field that build()
	 * assigns.
	 */
	private void setupDrawer()
	{
		PrimaryDrawerItem settingsItem = new PrimaryDrawerItem().withName(getResources().getString(R.string.settings)).withIcon(R.mipmap.ic_settings).withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener()
		{
			@Override
			public boolean onItemClick(View view, int i, IDrawerItem iDrawerItem)
			{
				startActivity(new Intent(view.getContext(), SettingsActivity.class));
				return true;
			}
		});
		PrimaryDrawerItem rateTranslatorItem = new PrimaryDrawerItem().withName(R.string.rateTranslator).withIcon(R.mipmap.ic_heart).withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener()
		{
			@Override
			public boolean onItemClick(View view, int i, IDrawerItem iDrawerItem)
			{
				String url = getString(R.string.shareString_nonplus);
				Intent share = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(share);
				return false;
			}
		});

		PrimaryDrawerItem contactDevItem = new PrimaryDrawerItem().withName(R.string.developerContact1).withIcon(R.mipmap.ic_info).withEnabled(true).withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener()
		{
			@Override
			public boolean onItemClick(View view, int i, IDrawerItem iDrawerItem)
			{
				Intent intent = new Intent(android.content.Intent.ACTION_SENDTO);
				intent.setType("text/plain");
				// The subject joins the report string, " ver.", the version name and "free" with
				// no space before "free"; a version "1.2" gives "... ver.1.2free".
				intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.screentranslator_report) + " ver." + AppUtils.versionName(view.getContext()) + "free");
				intent.setData(Uri.parse("mailto:" + getString(R.string.developer_email)));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(intent, getString(R.string.send_email)));
				return false;
			}
		});

		// Each translator item writes one fixed key to the "translator" preference and keeps no
		// state here; the last item tapped wins.
		PrimaryDrawerItem yandexApiItem = new PrimaryDrawerItem().withName(R.string.yandex_api).withIcon(R.mipmap.ic_yandex).withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener()
		{
			@Override
			public boolean onItemClick(View view, int i, IDrawerItem iDrawerItem)
			{
				AppUtils.putPref(view.getContext(), "translator", "yandexapi");
				return true;
			}
		});
		PrimaryDrawerItem sdlWebItem = new PrimaryDrawerItem().withName(R.string.SDL_web).withIcon(R.mipmap.ic_sdl).withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener()
		{
			@Override
			public boolean onItemClick(View view, int i, IDrawerItem iDrawerItem)
			{
				AppUtils.putPref(view.getContext(), "translator", "sdlweb");
				return true;
			}
		});
		PrimaryDrawerItem microsoftApiItem = new PrimaryDrawerItem().withName(R.string.microsoft_api).withIcon(R.mipmap.ic_microsoft).withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener()
		{
			@Override
			public boolean onItemClick(View view, int i, IDrawerItem iDrawerItem)
			{
				AppUtils.putPref(view.getContext(), "translator", "microsoftapi");
				return true;
			}
		});
		PrimaryDrawerItem googleWebItem = new PrimaryDrawerItem().withName(R.string.googleweb).withIcon(R.mipmap.ic_google).withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener()
		{
			@Override
			public boolean onItemClick(View view, int i, IDrawerItem iDrawerItem)
			{
				AppUtils.putPref(view.getContext(), "translator", "googleweb");
				return true;
			}
		});

		String verString = "Ver. " + AppUtils.versionName(this);
		// Not selectable, so tapping it shows the version text without marking a choice.
		PrimaryDrawerItem versionItem = new PrimaryDrawerItem().withName(verString).withSelectable(false);

		// The toolbar must be installed as the action bar before the drawer is built with it,
		// since the drawer's toggle attaches to that toolbar.
		toolbar.setTitle("");
		setSupportActionBar(toolbar);

		drawer = new DrawerBuilder().withActivity(this).withActionBarDrawerToggle(true).withActionBarDrawerToggleAnimated(true).withHeader(R.layout.drawer_header).withDisplayBelowStatusBar(true).withTranslucentStatusBar(true).withToolbar(toolbar).addDrawerItems(settingsItem, new DividerDrawerItem(), googleWebItem, sdlWebItem, yandexApiItem, microsoftApiItem).withTranslucentStatusBar(AppUtils.shouldShowStatusBar(this)).withOnDrawerListener(new Drawer.OnDrawerListener()
		{
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset)
			{
			}

			// Hides the soft keyboard opened for the chat input so it does not stay over the open
			// drawer.
			@Override
			public void onDrawerOpened(View drawerView)
			{
				InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(chatView.getWindowToken(), 0);
			}

			@Override
			public void onDrawerClosed(View drawerView)
			{
			}
		}).build();

		addDictionaryItems();

		drawer.addItems(new DividerDrawerItem(), rateTranslatorItem, contactDevItem, versionItem);
	}

	// 5 elements
	String formatLangLabel(String pairCode)
	{
		String upper = pairCode.toUpperCase();
		String s = "";
		s += upper.charAt(0);
		s += pairCode.charAt(1);
		s += "-";
		s += upper.charAt(2);
		s += pairCode.charAt(3);
		return s;
	}

	PrimaryDrawerItem buildDictionaryItem(final String pairCode)
	{
		// A dictionary entry appears only when the package named "com.jalrefen.stdict" plus the pair
		// code is installed. Choosing it stores "dict" plus the same code as the translator
		// preference.
		if(AppUtils.isPackageInstalled("com.jalrefen.stdict" + pairCode, this))
		{
			return new PrimaryDrawerItem().withName(formatLangLabel(pairCode)).withIcon(R.mipmap.ic_dictionary).withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener()
			{
				@Override
				public boolean onItemClick(View view, int i, IDrawerItem iDrawerItem)
				{
					AppUtils.putPref(view.getContext(), "translator", "dict" + pairCode);
					return true;
				}
			});
		}
		else
		{
			return null;
		}
	}

	/**
	 * Checks five fixed pair codes in order and appends one drawer item for each pair whose
	 * package is installed; items for missing packages come back null and are skipped, so the
	 * drawer can hold zero to five of them.
	 */
	public void addDictionaryItems()
	{
		// en-ru
		PrimaryDrawerItem newDictItem = buildDictionaryItem("enru");
		if(newDictItem != null)
		{
			drawer.addItem(newDictItem);
		}
		// ru-en
		newDictItem = buildDictionaryItem("ruen");
		if(newDictItem != null)
		{
			drawer.addItem(newDictItem);
		}
		// en-ar
		newDictItem = buildDictionaryItem("enar");
		if(newDictItem != null)
		{
			drawer.addItem(newDictItem);
		}
		// en-sp
		newDictItem = buildDictionaryItem("ensp");
		if(newDictItem != null)
		{
			drawer.addItem(newDictItem);
		}
		// sp-en
		newDictItem = buildDictionaryItem("spen");
		if(newDictItem != null)
		{
			drawer.addItem(newDictItem);
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back first closes an open drawer and only leaves the activity when the drawer is already
		// closed.
		if(drawer.isDrawerOpen())
		{
			drawer.closeDrawer();
		}
		else
		{
			super.onBackPressed();
		}
	}

	private void setupChatSend()
	{
		// Opened here because onResume and the clear-history dialog both read this field, so
		// setupChatSend must run in onCreate before the first onResume.
		historyDb = new HistoryDatabase(this);

		chatView.getSendButton().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Update list and send message to other side
				AppUtils.log("chatView.getTypedString = " + chatView.getTypedString());
				// Null or empty input sends nothing and adds no pending message.
				if(chatView.getTypedString() == null || (chatView.getTypedString()).isEmpty())
				{
					return;
				}

				String typed = chatView.getTypedString();
				// The random UUID links the pending bubble shown now to the result, which reaches
				// resultReceiver as a broadcast with an "id" extra.
				String uuid = UUID.randomUUID().toString();
				chatView.addPendingMessage(uuid);
				new TranslateTask(v.getContext(), chatView, uuid).execute(new String[] { typed });
			}
		});
	}

	private List<Slide> buildIntroSlides()
	{
		List<Slide> result = new ArrayList<>();
		result.add(new Slide().withTitle(R.string.intro_title_1).withDescription(R.string.intro_description_1).withColorResource(R.color.intro1).withImage(R.drawable.intro1));
		result.add(new Slide().withTitle(R.string.intro_title_2).withDescription(R.string.intro_description_2).withColorResource(R.color.intro2).withImage(R.drawable.intro2));
		result.add(new Slide().withTitle(R.string.intro_title_3).withDescription(R.string.intro_description_3).withColorResource(R.color.intro3).withImage(R.drawable.intro3));
		result.add(new Slide().withTitle(R.string.intro_title_4).withDescription(R.string.intro_description_4).withColorResource(R.color.intro4).withImage(R.drawable.intro4));
		result.add(new Slide().withTitle(R.string.intro_title_5).withDescription(R.string.intro_description_5).withColorResource(R.color.intro5).withImage(R.drawable.intro5));
		result.add(new Slide().withTitle(R.string.intro_title_6).withDescription(R.string.intro_description_6).withColorResource(R.color.intro6).withImage(R.drawable.intro6));
		return result;
	}

	private void showIntroIfFirstRun()
	{
		SharedPreferences prefs = AppUtils.prefs(this);
		if(prefs.getBoolean("firstrun", true))
		{
			// The flag is cleared before the intro is shown, so the intro appears once even if the
			// user leaves it part way.
			AppUtils.putPref(this, "firstrun", false);
			new IntroductionBuilder(this).withSlides(buildIntroSlides()).introduceMyself();
		}
	}

	private void bindViews()
	{
		chatList = (ListView)findViewById(R.id.chat);
		chatView = (ChatView)findViewById(R.id.chat_view);
		serviceSwitch = (SwitchCompat)findViewById(R.id.switchStartStop);
		backgroundLayout = (RelativeLayout)findViewById(R.id.bgLayout);
		toolbar = (Toolbar)findViewById(R.id.toolbar);
		toLangSpinner = (AppCompatSpinner)findViewById(R.id.spinnerToLang);
		toLangSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId)
			{
				AppUtils.putPref(getApplicationContext(), "tolang", toLangCodes.get(selectedItemPosition));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
		fromLangSpinner = (AppCompatSpinner)findViewById(R.id.spinnerFromLang);
		fromLangSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> av, View itemSelected, int selectedItemPosition, long selectedId)
			{
				// Ignores calls with no selected view or position -1, so no code is looked up for
				// an empty selection.
				if(itemSelected != null && selectedItemPosition != -1)
				{
					AppUtils.putPref(itemSelected.getContext(), "fromlang", fromLangCodes.get(selectedItemPosition));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> av) {}
		});
		changeLangButton = (AppCompatImageButton)findViewById(R.id.changeLangButton);
		changeLangButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AppUtils.swapLanguages(v.getContext());
				// swapLanguages changes the stored codes, so the spinners are reselected from
				// preferences; each setSelection call fires the listeners above, which write the
				// same codes back.
				restoreLanguageSelection();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_old);

		// first-time set values from preferences.xml file
		PreferenceManager.setDefaultValues(this, R.xml.pref_general, false);
		PreferenceManager.setDefaultValues(this, R.xml.pref_language, false);

		// bindViews must come first because setupDrawer uses the toolbar and setupChatSend uses
		// chatView.
		bindViews();
		setupDrawer();
		setupChatSend();
		loadLanguageArrays();

		if(AppUtils.isServiceRunning(this, ServiceTranslate.class))
		{
			backgroundLayout.setBackgroundColor(getResources().getColor(R.color.bgRunnedColor));
		}
		else
		{
			backgroundLayout.setBackgroundColor(getResources().getColor(R.color.bgStoppedColor));
		}

		serviceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked)
				{
					// Checking an already running service does nothing; this is the path taken
					// when onResume calls setChecked(true) to match a running service.
					if(AppUtils.isServiceRunning(MainActivity.this, ServiceTranslate.class))
					{
						return;
					}
					else
					{
						AppUtils.animateBackground(getResources().getColor(R.color.bgStoppedColor), getResources().getColor(R.color.bgRunnedColor), 500, backgroundLayout);
						serviceSwitch.setText(R.string.stop_service);
						startTranslateService();
						userStartedService = true;
					}
				}
				else
				{
					// The service is stopped only if it is running, but the label is reset in
					// either case, so unchecking while it is stopped just updates the text.
					if(AppUtils.isServiceRunning(MainActivity.this, ServiceTranslate.class))
					{
						AppUtils.animateBackground(getResources().getColor(R.color.bgRunnedColor), getResources().getColor(R.color.bgStoppedColor), 500, backgroundLayout);
						stopTranslateService();
						serviceSwitch.setText(R.string.start_service);
					}
					serviceSwitch.setText(R.string.start_service);
				}
			}
		});

		showIntroIfFirstRun();
		AppUtils.init(this);

		// The device id, the salt and the package name feed the cipher helper the license
		// checker's policy object is built with; the long literal is passed as the checker's
		// encoded key argument.
		String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		licenseCallback = new LicenseCallback();
		licenseChecker = new LicenseChecker(this, new m(this, new AESObfuscator(LicenseSalt.salt, getPackageName(), deviceId)), "MIIBIjANBgkqhkiG9w0SWVTWGYIYIK7YOTWTLsMAOKGTaizc/tVWXM6mjGn5pVOZqtBYhURs5N4N3QiJLO+fXnWmk11ZOaCIUp1lL0JpUHY0X4IUDKYwJ5ZDG5CT5j+JbK+qPc5KCsrLUqfGdrsfh6Mv1+0qHShp6qQQypHrqaps4PhUDhLEPxFXJhy2spTo9wPEk6E/Dhhq5pzbQZmbhfn6SmPLTj8z3D2TxdlooZquGIaqtXfbnKA1aVbpSrOuq5QH6HWcrI5Bjk7Qqci5zI9NNSrFjehrXDpmZyrP7awO9JzsrR5DN+w3NWzfRHvm2UtWq09KPZvPdoFPEt5V81S3Q6O4tHdKJkUoRTU2j2Tot2oOeDMQjEnCclOlOy7AScXEZPQU");
		// The receiver is registered before the license check starts, so onDestroy's unregister
		// call always has a matching registration.
		registerReceiver(resultReceiver, new IntentFilter(TranslateTask.ACTION_RESULT));
		doLicenseCheck2();
	}

	public void initAnalytics()
	{
		// Runs on every onResume, after the chat history and language spinners are refreshed.
		com.c.a.b.a(this);
		com.c.a.b.b(this);
	}

	@Override
	protected void onResume()
	{
		AppUtils.refreshSession();
		// Resyncs the switch with the real service state, which may have changed while the screen
		// was hidden. The listener's early return and its stopped-service branch mean this call
		// only updates the label and never starts or stops the service.
		serviceSwitch.setChecked(AppUtils.isServiceRunning(this, ServiceTranslate.class));

		if(AppUtils.isServiceRunning(this, ServiceTranslate.class))
		{
			serviceSwitch.setText(R.string.stop_service);
		}
		else
		{
			serviceSwitch.setText(R.string.start_service);
		}

		if(AppUtils.isServiceRunning(this, ServiceTranslate.class))
		{
			backgroundLayout.setBackgroundColor(getResources().getColor(R.color.bgRunnedColor));
			serviceSwitch.setText(R.string.stop_service);
		}
		else
		{
			backgroundLayout.setBackgroundColor(getResources().getColor(R.color.bgStoppedColor));
			serviceSwitch.setText(R.string.start_service);
		}

		// The chat is cleared and rebuilt from the database on each resume, so messages added
		// since the last resume are not shown twice.
		chatView.clearMessages();

		List<TranslationRecord> records = historyDb.getAll();
		for(TranslationRecord item : records)
		{
			AppUtils.log("item.get_id() = " + item.getId());
			AppUtils.log("item.get_original_text() = " + item.getOriginalText());
			AppUtils.log("item.get_translated_text() = " + item.getTranslatedText());
			// Each record gives two bubbles with the same id: the original as sent, then the
			// translation as received.
			chatView.addMessage(new ChatMessage(item.getId(), item.getOriginalText(), 0, ChatMessage.MessageSender.SENT));
			chatView.addMessage(new ChatMessage(item.getId(), item.getTranslatedText(), 0, ChatMessage.MessageSender.RECEIVED));
		}

		String chatBGMode = AppUtils.prefs(this).getString("chat_background", "1");
		// "1" selects the light colour and "2" the dark one; any other stored value leaves the
		// list background as it was.
		switch(chatBGMode)
		{
			case("1"):
				chatList.setBackgroundResource(R.color.chatBGlight);
				break;
			case("2"):
				chatList.setBackgroundResource(R.color.chatBGdark);
				break;
		}
		restoreLanguageSelection();
		initAnalytics();
		super.onResume();
	}

	private void restoreLanguageSelection()
	{
		// Falls back to the device language for the target and to "auto" for the source when
		// nothing is stored; indexOf returns -1 when a stored code is not in its list.
		String lastToLang = AppUtils.prefs(this).getString("tolang", Locale.getDefault().getLanguage());
		String lastFromLang = AppUtils.prefs(this).getString("fromlang", "auto");
		int indexToLang = toLangCodes.indexOf(lastToLang);
		int indexFromLang = fromLangCodes.indexOf(lastFromLang);

		toLangSpinner.setSelection(indexToLang);
		fromLangSpinner.setSelection(indexFromLang);
	}

	@Override
	protected void onPause()
	{
		if(AppUtils.isServiceRunning(this, ServiceTranslate.class))
		{
			// The swap is applied only when the service runs, the "swapbutton" preference is on,
			// the service is not paused, and the switch has not started the service since the last
			// pause.
			if(AppUtils.prefs(this).getBoolean("swapbutton", false) && !ServiceTranslate.paused)
			{
				if(!userStartedService)
				{
					AppUtils.applySwapOnPause(this);
				}
			}
		}
		AppUtils.log("MainActivity onPause()");
		userStartedService = false;
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_activity_menu, menu);
		return true;
	}

	private void showClearHistoryDialog()
	{
		AppUtils.log("clearHistory() runned");
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// One listener serves both buttons; "which" tells them apart, and only the
				// positive button clears the view and the stored history.
				switch(which)
				{
					case DialogInterface.BUTTON_POSITIVE:
						chatView.clearMessages();
						historyDb.clear();
						Toast.makeText(getApplicationContext(), R.string.history_cleared_success, Toast.LENGTH_SHORT).show();
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						// No button clicked..
						break;
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.delete_all_history)).setPositiveButton(getString(R.string.yes), dialogClickListener).setNegativeButton(getString(R.string.cancel), dialogClickListener).show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.getItemId() == R.id.itemClearHistory)
		{
			showClearHistoryDialog();
		}
		// The menu event still goes to the superclass, and its result is returned even after the
		// clear-history dialog is shown.
		return super.onOptionsItemSelected(item);
	}

	public void startTranslateService()
	{
		Intent i = new Intent(this, ServiceTranslate.class);
		startService(i);
	}

	public void stopTranslateService()
	{
		Intent i = new Intent(this, ServiceTranslate.class);
		stopService(i);
	}

	private class LicenseCallback implements LicenseCheckerCallback
	{

		/**
		 * Only logs, and only while the activity is not finishing.
		 */
		@Override
		public void a(int reason)
		{
			if(false == isFinishing())
			{
				AppUtils.log("License - ok");
			}
		}

		@Override
		public void b(int reason)
		{
			if(isFinishing())
			{
				stopService(new Intent(getApplicationContext(), ServiceTranslate.class));
			}
			else
			{
				// Should not allow access. Notify the user and/or close the
				// application
				AppUtils.log("License - not ok: " + String.valueOf(reason));
				showLicenseDialog2(reason);
				Toast.makeText(getApplicationContext(), getString(R.string.app_is_not_licensed) + String.valueOf(reason), Toast.LENGTH_LONG).show();
				stopService(new Intent(getApplicationContext(), ServiceTranslate.class));
			}
		}

		@Override
		public void c(int errorCode)
		{
			// Shows a toast only while the activity is not finishing; the error code is logged,
			// and the toast's suffix text is the fixed string "APP ERROR".
			if(false == isFinishing())
			{
				AppUtils.log("License check error: " + String.valueOf(errorCode));
				String errorString = String.format("APP ERROR", errorCode);
				Toast.makeText(getApplicationContext(), getString(R.string.app_license_err) + errorString, Toast.LENGTH_LONG).show();
			}
		}
	}
}
