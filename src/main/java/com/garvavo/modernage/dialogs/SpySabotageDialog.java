/*
 * Builds the dialog that sends spies or saboteurs, chosen by the isSpy argument, against one
 * country, optionally as part of an invasion. onCreateView reads the arguments and takes a
 * per-unit gold price from the spy or saboteur controller. It then wires three listeners: typing a
 * quantity recomputes the cost and switches the main button between sending and hiring, the max
 * button fills in the largest affordable count, and the main button either drafts the missing
 * units or pays and dispatches a Division. The cost and divisionCost fields are shared between
 * these listeners, so the send step charges whatever cost the last listener stored. Day,
 * population and research callbacks refresh price and time, and annexation or deletion of the
 * target closes the dialog.
 */
package com.garvavo.modernage.dialogs;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.garvavo.modernage.CountryConstants;
import com.garvavo.modernage.R;
import com.garvavo.modernage.activities.CountriesActivity;
import com.garvavo.modernage.adapters.ResourceCostAdapter;
import com.garvavo.modernage.controllers.AnnexationController;
import com.garvavo.modernage.controllers.DiplomacyController;
import com.garvavo.modernage.controllers.GameEngineController;
import com.garvavo.modernage.controllers.GemsInstantController;
import com.garvavo.modernage.controllers.HighlightController;
import com.garvavo.modernage.controllers.InteractiveController;
import com.garvavo.modernage.controllers.InvasionController;
import com.garvavo.modernage.controllers.MissionsController;
import com.garvavo.modernage.controllers.SaboteurController;
import com.garvavo.modernage.controllers.SpiesController;
import com.garvavo.modernage.enums.BigResearchType;
import com.garvavo.modernage.enums.DialogImageType;
import com.garvavo.modernage.enums.EventType;
import com.garvavo.modernage.enums.MissionType;
import com.garvavo.modernage.enums.OtherResourceType;
import com.garvavo.modernage.enums.PopulationSegmentType;
import com.garvavo.modernage.interfaces.OnDayChanged;
import com.garvavo.modernage.libgdx.model.CountryOnMap;
import com.garvavo.modernage.models.AnnexedCountry;
import com.garvavo.modernage.models.Division;
import com.garvavo.modernage.models.Invasion;
import com.garvavo.modernage.models.PlayerCountry;
import com.garvavo.modernage.updated.BigResearchUpdated;
import com.garvavo.modernage.updated.CountryAnnexed;
import com.garvavo.modernage.updated.CountryDeleted;
import com.garvavo.modernage.updated.MilitaryActionsUpdated;
import com.garvavo.modernage.updated.PopulationUpdated;
import com.garvavo.modernage.utils.BundleUtil;
import com.garvavo.modernage.utils.NumberHelp;
import com.garvavo.modernage.utils.OnOneClickListener;
import com.garvavo.modernage.utils.RandomHelper;
import com.garvavo.modernage.utils.StorageListener;
import com.garvavo.modernage.utils.TextChangedListener;
import com.garvavo.modernage.utils.UpdatesListener;
import com.garvavo.modernage.widgets.OpenSansEditText;
import com.garvavo.modernage.widgets.OpenSansTextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.List;

public class SpySabotageDialog extends BaseCloseableDialog implements OnDayChanged, PopulationUpdated, CountryAnnexed, CountryDeleted, BigResearchUpdated {
	
	/**
	 * Gold price for the entered quantity, written by the quantity and max listeners and charged
	 * by both send paths; it stays zero until one of them runs.
	 */
	private BigDecimal cost = BigDecimal.ZERO;
	/**
	 * Gold per unit at this country's report time; set in onCreateView and re-read when a cost
	 * research finishes.
	 */
	private BigDecimal divisionCost;
	
	private OpenSansTextView costText;
	private OpenSansTextView tvTimeNeeded;
	private OpenSansEditText quantity;
	private ImageButton maxQuantity;
	private OpenSansTextView constructionAmount;
	private OpenSansTextView warningLimit;

	private int countryId;
	private boolean isSpy;
	/**
	 * When this is null, updateTime shows the controller's report time instead of the invasion's
	 * remaining days.
	 */
	private Invasion invasion;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final Bundle bundle = getArguments();
	
		View rootView = super.onCreateView(inflater, DialogImageType.INFO_45, R.layout.dialog_spy_sabotage, true);
		// Without a layout or arguments there is nothing to fill, so the dialog closes at once.
		if (rootView == null || bundle == null) {
			dismiss();
			return null;
		}
		
		// During the additional tutorial neither back nor an outside tap can close the dialog,
		// which keeps the tutorial steps in order.
		boolean cancelable = !InteractiveController.getInstance().isAdditionalTutorialStarted();
		setCancelable(cancelable);
		getDialog().setCanceledOnTouchOutside(cancelable);

		setTextButton(R.string.espionage_btn_title_send);

		isSpy = bundle.getBoolean("isSpy", false);
		countryId = BundleUtil.getCountyId(bundle);
		// 0 means the mission is not tied to an invasion, and isHaveTimeToEspionage then lets it
		// through.
		int invasionId = bundle.getInt("InvasionId", 0);
		invasion = InvasionController.getInstance().getInvasionById(invasionId);
		if (!isHaveTimeToEspionage(invasionId)) {
			dismiss();
			GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil().mes(R.string.espionage_not_enough_days_left).get());
			return null;
		}

		HighlightController.getInstance().setImageViewListener(rootView.findViewById(R.id.resourceGoldIcon), OtherResourceType.GOLD.name());
		
		OpenSansTextView countryName = rootView.findViewById(R.id.countryName);
		countryName.setText(CountryConstants.namesId[countryId]);

		costText = rootView.findViewById(R.id.espionageCost);

		quantity = rootView.findViewById(R.id.quantity);
		// Removing any text transformation makes the typed digits show as entered.
		quantity.setTransformationMethod(null);
		maxQuantity = rootView.findViewById(R.id.maxQuantity);
		constructionAmount = rootView.findViewById(R.id.constructionAmount);
		warningLimit = rootView.findViewById(R.id.warningLimit);

		tvTimeNeeded = rootView.findViewById(R.id.tvTimeNeeded);
		// Weights 60 and 40 split the row between the label and the input field.
		LinearLayout.LayoutParams paramsHis = new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.WRAP_CONTENT, 60);
		constructionAmount.setLayoutParams(paramsHis);
		LinearLayout.LayoutParams paramsMy = new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.WRAP_CONTENT, 40);
		quantity.setLayoutParams(paramsMy);
		updateTime();
		
		final SpiesController spiesController = SpiesController.getInstance();
		final SaboteurController saboteurController = SaboteurController.getInstance();
		if (isSpy) {
			Glide
				.with(GameEngineController.getContext())
				.load(R.drawable.ic_spy_background)
				.into(backgroundView);
			// The per-spy price depends on the report time for this country, so it is looked up
			// per target.
			divisionCost = spiesController.getCostPerSpy(spiesController.getReportTime(countryId));
			constructionAmount.setText(String.format("%s:", GameEngineController.getString(R.string.espionage_edit_text_hint_number_spies)));
			warningLimit.setText(R.string.espionage_dialog_not_enough_spies);
		} else {
			Glide
				.with(GameEngineController.getContext())
				.load(R.drawable.ic_saboter_background)
				.into(backgroundView);
			divisionCost = saboteurController.getCostPerSaboteur(saboteurController.getReportTime(countryId));
			constructionAmount.setText(String.format("%s:", GameEngineController.getString(R.string.espionage_edit_text_hint_number_saboteurs)));
			warningLimit.setText(R.string.saboteurs_dialog_not_enough_saboteurs);
		}

		yesButton.setOnClickListener(new OnOneClickListener() {
			@Override
			public void onOneClick(View v) {
				// The target may have been removed or annexed while the dialog was open; each case
				// shows a notice and leaves the dialog open.
				if (GameEngineController.getInstance().getCountriesController().getCountryById(countryId) == null) {
					GameEngineController.onEvent(EventType.EVENT_INFO, new BundleUtil().mes(GameEngineController.getString(R.string.trade_annexed_country_name)).get());
					return;
				}

				AnnexedCountry annexedCountry = AnnexationController.getInstance().getAnnexedCountryById(countryId);
				if (annexedCountry != null) {
					GameEngineController.onEvent(EventType.EVENT_INFO, new BundleUtil().mes(GameEngineController.getString(R.string.news_annexation, annexedCountry.getName())).get());
					return;
				}

				// A quantity of zero or less just closes the dialog without charging anything.
				BigDecimal textDecimalValue = quantity.getTextDecimal();
				if (textDecimalValue.compareTo(BigDecimal.ZERO) > 0) {
					PlayerCountry playerCountry = PlayerCountry.getInstance();
					BigDecimal peopleForWork;
					if (isSpy) {
						// Free units are the segment count minus those already on missions.
						peopleForWork = playerCountry.getSegmentByType(PopulationSegmentType.SPIES).getCount().subtract(spiesController.getWorkingSpies());
					} else {
						peopleForWork = playerCountry.getSegmentByType(PopulationSegmentType.SABOTEURS).getCount().subtract(saboteurController.getWorkingSaboteurs());
					}
					// Example: 8 entered with 5 free sends 3 to POPULATION_DRAFT to hire the
					// shortfall, and nothing is dispatched yet; intValue drops any fraction.
					if (textDecimalValue.compareTo(peopleForWork) > 0) {
						int value = textDecimalValue.subtract(peopleForWork).intValue();
						if (isSpy) {
							GameEngineController.onEvent(EventType.POPULATION_DRAFT, new BundleUtil().type(PopulationSegmentType.SPIES.name()).mes(value).get());
						} else {
							GameEngineController.onEvent(EventType.POPULATION_DRAFT, new BundleUtil().type(PopulationSegmentType.SABOTEURS.name()).mes(value).get());
						}
					} else {
						if (isSpy) {
							// The division is built and sent only inside the callback given to
							// buyResourceOnGems, so nothing is dispatched unless that purchase
							// path calls it.
							ResourceCostAdapter adapter = new ResourceCostAdapter(1);
							adapter.addResource(OtherResourceType.GOLD, cost);
							GemsInstantController.getInstance().buyResourceOnGems(adapter, () -> {
								// A stand-alone mission gets the full report time in this
								// argument, while one tied to an invasion gets 0. The last
								// argument is random between 1 and reportTime - 1, so a report
								// time of 6 gives randomBetween(1, 5).
								Division divisionTemp = new Division(countryId, invasionId, textDecimalValue.toString(), 1,
										invasionId == 0 ? spiesController.getReportTime(countryId) : 0, 0,
										RandomHelper.randomBetween(1, spiesController.getReportTime(countryId) - 1));
								spiesController.sendDivision(divisionTemp);
								UpdatesListener.update(MilitaryActionsUpdated.class);
								dismiss();
								// Sending spies advances the additional tutorial and reloads its
								// UI state.
								if (InteractiveController.getInstance().isAdditionalTutorialStarted()) {
									InteractiveController.getInstance().incAdditionalStep();
									InteractiveController.getInstance().missionTutorialUiLoaded(null);
								}
								MissionsController.getController().completionMissionTutorial(MissionType.TUTORIAL_CLOAK_AND_DAGGER);
							});
						} else {
							// With a defensive alliance the player must confirm first;
							// sendSabotageDivision runs only from the stored confirm callback, and
							// it breaks the alliance there.
							if (DiplomacyController.getInstance().getDiplomacyAsset(countryId).getHasDefensiveAlliance() == 1) {
								GameEngineController
									.onEvent(EventType.BASE_CONFIRM_MILITARY, new BundleUtil().mes(R.string.tip_terminate_alliance_before_attack)
									.confirm(StorageListener.put(() -> sendSabotageDivision(textDecimalValue)))
									.get());
							} else {
								sendSabotageDivision(textDecimalValue);
							}
						}
					}
				} else {
					dismiss();
				}
			}
		});

		quantity.addTextChangedListener(new TextChangedListener() {
			@Override
			public void afterTextChanged(Editable s) {

				BigDecimal textDecimalValue = quantity.getTextDecimal();
				PlayerCountry playerCountry = PlayerCountry.getInstance();
			
				// Example: 3 units at 2.7 gold give 8.1, truncated to 8, then raised to the
				// minimum charge of 10; a quantity of 0 costs 0.
				cost = textDecimalValue.multiply(divisionCost).setScale(0, RoundingMode.DOWN);
				if (textDecimalValue.compareTo(BigDecimal.ZERO) == 0) {
					cost = BigDecimal.ZERO;
				} else if (cost.compareTo(BigDecimal.TEN) < 0) {
					cost = BigDecimal.TEN;
				}
			
				// The tutorial makes the mission free, overriding the minimum charge.
				if (InteractiveController.getInstance().isAdditionalTutorialStarted()) {
					cost = BigDecimal.ZERO;
				}
			
				costText.setText(NumberHelp.get(cost));
				// Red marks a cost the player cannot currently pay in gold.
				if (PlayerCountry.getInstance().getHaveResourcesByType(OtherResourceType.GOLD, cost)) {
					costText.setTextColor(GameEngineController.getContext().getResources().getColor(R.color.colorBlackText));
				} else {
					costText.setTextColor(GameEngineController.getContext().getResources().getColor(R.color.colorDarkRed));
				}

				BigDecimal peopleForWork;
				if (isSpy) {
					peopleForWork = playerCountry.getSegmentByType(PopulationSegmentType.SPIES).getCount().subtract(spiesController.getWorkingSpies());
				} else {
					peopleForWork = playerCountry.getSegmentByType(PopulationSegmentType.SABOTEURS).getCount().subtract(saboteurController.getWorkingSaboteurs());
				}
				// The label and warning follow the same free-unit test as the send listener, so
				// the button text matches what a click will do.
				if (textDecimalValue.compareTo(peopleForWork) > 0) {
					yesButton.setText(String.format("+ %s", GameEngineController.getContext().getString(R.string.hire)));
					warningLimit.setVisibility(View.VISIBLE);
				} else {
					yesButton.setText(R.string.espionage_btn_title_send);
					warningLimit.setVisibility(View.GONE);
				}
			}
		});

		maxQuantity.setOnClickListener(new OnOneClickListener() {
			@Override
			public void onOneClick(View v) {
				BigDecimal finalMax;
				
				if (isSpy) {
					// abs and truncation make the unit cap a non-negative whole number.
					BigDecimal maxSpies = spiesController.getMaxSpies().abs().setScale(0, BigDecimal.ROUND_DOWN);
					BigDecimal maxCount;
					// A zero price would make the division fail, so the affordable count falls
					// back to 0.
					if (divisionCost.compareTo(BigDecimal.ZERO) != 0) {
						// Example: a budget of 1000.9 truncates to 1000; at 30 gold per unit that
						// gives 33 units.
						BigDecimal budget = new BigDecimal(String.valueOf(PlayerCountry.getInstance().getMainResources().getBudget())).setScale(0, BigDecimal.ROUND_DOWN);
						maxCount = budget.divide(divisionCost, RoundingMode.DOWN);
					} else {
						maxCount = BigDecimal.ZERO;
					}
					// The smaller of the unit cap and the affordable count is used.
					finalMax = maxSpies.compareTo(maxCount) >= 0 ? maxCount : maxSpies;
				} else {
					BigDecimal maxSaboteurs = saboteurController.getMaxSaboteurs().abs().setScale(0, BigDecimal.ROUND_DOWN);
					BigDecimal maxCount;
					if (divisionCost.compareTo(BigDecimal.ZERO) != 0) {
						BigDecimal budget = new BigDecimal(String.valueOf(PlayerCountry.getInstance().getMainResources().getBudget())).setScale(0, BigDecimal.ROUND_DOWN);
						maxCount = budget.divide(divisionCost, RoundingMode.DOWN);
					} else {
						maxCount = BigDecimal.ZERO;
					}
					finalMax = maxSaboteurs.compareTo(maxCount) >= 0 ? maxCount : maxSaboteurs;

				}

				quantity.setText(finalMax);
				// Moves the cursor to the end of the new text.
				quantity.setSelection(quantity.length());

				// Repeats the quantity listener's pricing: truncate, a minimum of 10 when nonzero,
				// and free during the tutorial.
				cost = finalMax.multiply(divisionCost).setScale(0, RoundingMode.DOWN);
				if (finalMax.compareTo(BigDecimal.ZERO) == 0) {
					cost = BigDecimal.ZERO;
				} else if (cost.compareTo(BigDecimal.TEN) < 0){
					cost = BigDecimal.TEN;
				}
				if (InteractiveController.getInstance().isAdditionalTutorialStarted()) {
					cost = BigDecimal.ZERO;
				}
				
				costText.setText(NumberHelp.get(cost));
			}
		});

		quantity.setDefaultTextOne();
		setInputMethodManager(rootView, R.id.constraint);

		// Only the spy dialog takes part in the additional tutorial.
		if (isSpy && InteractiveController.getInstance().isAdditionalTutorialStarted()) {
			BigDecimal spies = PlayerCountry.getInstance().getSegmentByType(PopulationSegmentType.SPIES).getCount().subtract(spiesController.getWorkingSpies());
			boolean hasFreeSpies = spies.compareTo(BigDecimal.ONE) >= 0;
			// With free spies available the tutorial skips the hiring steps
			InteractiveController.getInstance().incAdditionalStep(hasFreeSpies ? 2 : 0);
			InteractiveController.getInstance().missionTutorialUiLoaded((ViewGroup) rootView);
		}

		return rootView;
	}
	
	/**
	 * Returns false only when a matching invasion has fewer than 10 days left (9 fails, 10 passes)
	 * or is not an attack. An id of 0 or an id with no match returns true.
	 */
	private boolean isHaveTimeToEspionage(int invasionId) {
		if (invasionId != 0) {
			for (Invasion invasion : GameEngineController.getInstance().getInvasionController().getInvasions()) {
				if (invasion.getInvasionId() == invasionId) {
					if (invasion.getDaysLeft() < 10 || invasion.getIsAttack() == 0) {
						return false;
					}
				}
			}
		}

		return true;
	}

	/**
	 * Dispatches saboteurs for the given quantity, charging the cost field as last computed by the
	 * listeners.
	 */
	public void sendSabotageDivision(final BigDecimal deltaQuantity){
		final SaboteurController controller = SaboteurController.getInstance();
		// While this country is on sabotage cooldown, only the sabotage info is shown and the
		// dialog closes. Nothing is charged and no division is sent.
		if (controller.getCooldownTime(countryId) > 0) {
			GameEngineController.onEvent(EventType.SABOTAGE_INFO, new BundleUtil().id(countryId).get());
			UpdatesListener.update(MilitaryActionsUpdated.class);
			dismiss();
			return;
		}
		// The charge is the cost field stored by the last listener run, not a fresh calculation
		// from deltaQuantity.
		ResourceCostAdapter adapter = new ResourceCostAdapter(1);
		adapter.addResource(OtherResourceType.GOLD, cost);

		// An alliance still present here was accepted through the confirm prompt, so it is broken
		// before the division leaves. Sabotage passes 0 as the invasion id, the full report time
		// and 30, with the same random 1 to reportTime - 1 value as spies.
		GemsInstantController.getInstance().buyResourceOnGems(adapter, () -> {
			if (DiplomacyController.getInstance().getDiplomacyAsset(countryId).getHasDefensiveAlliance() == 1) {
				DiplomacyController.getInstance().breakDefensiveAllianceForAttack(countryId);
			}
			Division divisionTemp = new Division(countryId, 0, deltaQuantity.toString(), 1,
				controller.getReportTime(countryId), 30,
				RandomHelper.randomBetween(1, controller.getReportTime(countryId) - 1));
			controller.sendDivision(divisionTemp);

			GameEngineController.onEvent(EventType.BASE_INFO, new BundleUtil().mes(R.string.dialog_saboteurs_dispatched_wait_result).get());
			// Refreshes the country views and the military list so they show the new mission.
			UpdatesListener.updateFrag(CountryInfoAllDialog.class);
			UpdatesListener.updateFrag(CountriesActivity.class);
			UpdatesListener.update(MilitaryActionsUpdated.class);
			dismiss();
		});
	}
	
	/**
	 * Returns quietly when the views are not bound yet. Otherwise it refreshes the quantity text,
	 * which feeds the cost display.
	 */
	public void updateDivisionCost() {
		if (quantity == null)return;
		
		quantity.updateText();
	}
	
	public void updateTime() {
		if (tvTimeNeeded == null) return;
		
		// For an invasion the time shown is half the days left, using integer division, so 21 days
		// shows 10.
		if (invasion == null) {
			tvTimeNeeded.setText(String.valueOf(SaboteurController.getInstance().getReportTime(countryId)));
		} else {
			tvTimeNeeded.setText(String.valueOf(invasion.getDaysLeft() / 2));
		}
	}
	
	@Override
	public void onDayChanged(Date date) {
		// Callbacks can arrive after the dialog is detached; touching views then is skipped.
		if (getActivity() == null || !isAdded()) {
			return;
		}

		GameEngineController.runOnUiThread(this::updateDivisionCost);
		GameEngineController.runOnUiThread(this::updateTime);
	}
	
	@Override
	public void populationChanged() {
		// Population changes change the free-unit count, so they reuse the day refresh; the date
		// argument is not read there.
		onDayChanged(null);
	}

	@Override
	public void countryAnnexed(List<CountryOnMap> countriesAnnexed) {
		// Closes the dialog when its target is among the annexed countries.
		for (CountryOnMap country : countriesAnnexed) {
			if (country.getCountryId() == countryId) {
				dismiss();
			}
		}
	}
	
	@Override
	public void countryDeleted(int id) {
		if (countryId == id) {
			dismiss();
		}
	}

	@Override
	public void bigResearchUpdated(BigResearchType type) {
		// Only the two cost research types change the unit price, so every other type is ignored.
		switch (type) {
		case MILITARY_FIVE_SABOTAGE_COSTS:
		case MILITARY_FIVE_ESPIONAGE_COSTS:
			SpiesController spiesController = SpiesController.getInstance();
			SaboteurController saboteurController = SaboteurController.getInstance();
			if (isSpy) {
				divisionCost = spiesController.getCostPerSpy(spiesController.getReportTime(countryId));
			} else {
				divisionCost = saboteurController.getCostPerSaboteur(saboteurController.getReportTime(countryId));
			}
			
			// The price is re-read on the calling thread, and the text refresh is posted to the UI
			// thread.
			GameEngineController.runOnUiThread(() -> updateDivisionCost());
			break;
		}
	}
}
