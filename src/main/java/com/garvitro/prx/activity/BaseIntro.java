package com.garvitro.prx.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.garvitro.prx.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Intro screen: slides in a pager with Skip, Next and Done buttons. Subclasses add the slides with
 * addSlide from doCreate and react to onSkipPressed and onDonePressed.
 */
public abstract class BaseIntro extends AbstractActivity implements View.OnClickListener {

	private final List<Fragment> slides = new ArrayList<Fragment>();
	private ViewPager pager;
	private FragmentPagerAdapter adapter;

	/**
	 * The pager is set up with the first slide, so it exists before any slide is shown.
	 */
	public void addSlide(Fragment slide) {
		if (pager == null) {
			setContentView(R.layout.intro_layout);
			pager = (ViewPager) findViewById(R.id.view_pager);
			adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
				@Override
				public Fragment getItem(int position) {
					return slides.get(position);
				}

				@Override
				public int getCount() {
					return slides.size();
				}
			};
			pager.setAdapter(adapter);
			pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					updateButtons();
				}
			});
			findViewById(R.id.btnSkip).setOnClickListener(this);
			findViewById(R.id.btnNext).setOnClickListener(this);
			findViewById(R.id.btnDone).setOnClickListener(this);
		}
		slides.add(slide);
		adapter.notifyDataSetChanged();
		updateButtons();
	}

	/**
	 * Next is replaced by Done on the last slide, where Skip is no longer offered.
	 */
	private void updateButtons() {
		boolean last = pager.getCurrentItem() >= slides.size() - 1;
		findViewById(R.id.btnNext).setVisibility(last ? View.GONE : View.VISIBLE);
		findViewById(R.id.btnSkip).setVisibility(last ? View.INVISIBLE : View.VISIBLE);
		findViewById(R.id.btnDone).setVisibility(last ? View.VISIBLE : View.GONE);
	}

	private Fragment currentSlide() {
		return slides.isEmpty() ? null : slides.get(pager.getCurrentItem());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnSkip:
				onSkipPressed(currentSlide());
				break;
			case R.id.btnNext:
				pager.setCurrentItem(pager.getCurrentItem() + 1, true);
				break;
			case R.id.btnDone:
				onDonePressed(currentSlide());
				break;
			default:
				break;
		}
	}

	/**
	 * Called when Skip is pressed, with the slide being shown.
	 */
	public void onSkipPressed(Fragment currentFragment) {
	}

	/**
	 * Called when Done is pressed on the last slide.
	 */
	public void onDonePressed(Fragment currentFragment) {
	}

	@Override
	protected boolean enableHome() {
		return false;
	}
}
