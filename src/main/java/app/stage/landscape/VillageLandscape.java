/*
 * Builds a village scene on the Landscape base. doInit creates the view with its parallax
 * settings, a sky part and a land part. It then fills a SpriteTreeSeasonBook under the land with
 * balloons, sprites, a tree, a house, fences, ground, a pond, birds and airplanes, while the
 * flower foreground goes straight onto the land. The wind model is created in doInit and follows
 * the base class's play and dispose calls, so those overrides depend on doInit having run first.
 */
package app.stage.landscape;

import app.core.scene.stage.catalog.LandscapeConfig;
import app.landscape.planes.PlanesPart;

import rs.lib.mp.FloatRange;

import yo.lib.gl.stage.landscape.LandPart;
import yo.lib.gl.stage.landscape.Landscape;
import yo.lib.gl.stage.landscape.LandscapeView;
import yo.lib.gl.stage.landscape.parts.AirCoveredPart;
import yo.lib.gl.stage.landscape.parts.BirdsPart;
import yo.lib.gl.stage.landscape.parts.FlowerForegroundPart;
import yo.lib.gl.stage.landscape.parts.SpriteTreeSeasonBook;
import yo.lib.gl.stage.landscape.parts.StaticObjectPart;
import yo.lib.gl.stage.landscape.parts.balloon.BalloonsPart;
import yo.lib.gl.stage.sky.ClassicSkyPart;
import yo.lib.gl.stage.util.DynamicWindModel;
import yo.lib.mp.model.location.season.SeasonIds;

public final class VillageLandscape extends Landscape {
	public BalloonsPart balloons;
	public FlowerForegroundPart flowers;
	/**
	 * Set only in doInit, and read by doContentPlay and doDispose.
	 */
	private DynamicWindModel windModel;

	public VillageLandscape() {
	}

	@Override
	protected void doContentPlay(boolean play) {
		super.doContentPlay(play);
		// Keeps the wind model's play state in step with the scene's content play.
		this.windModel.setPlay(play);
	}

	@Override
	protected void doDispose() {
		// The wind model is disposed before the base class tears down the rest.
		this.windModel.dispose();
		super.doDispose();
	}

	@Override
	protected void doInit() {
		LandscapeView view = new LandscapeView(this);
		view.setLandParallaxRadiusVector(30.0f, 18.0f);
		view.setParallaxFocalLength(1.0f);
		view.setParallaxDistanceToLand(500.0f);
		this.setView(view);
		view.addSkyPart(new ClassicSkyPart("sky"));
		LandPart land = new LandPart("land");
		view.addLandPart(land);
		SpriteTreeSeasonBook book = new SpriteTreeSeasonBook("seasonBook");
		book.debugSeasonId = SeasonIds.DEBUG;
		land.add(book);
		DynamicWindModel model = new DynamicWindModel();
		model.setStageModel(this.getStageModel());
		// Starts the model in the scene's current play state, because later changes arrive only
		// through doContentPlay.
		model.setPlay(this.myIsContentPlay);
		this.windModel = model;
		BalloonsPart balloonsPart = new BalloonsPart("balloons", "trees");
		// The ground level is 672 in vector units, multiplied by the view's vector scale.
		balloonsPart.setGroundLevel(672 * view.getVectorScale());
		this.balloons = balloonsPart;
		book.add(balloonsPart);
		book.add(new LandscapeSprites());
		StaticObjectPart tree = new StaticObjectPart("tree", 500f);
		// Every book part except the birds and airplanes is given a parallax distance of 500,
		// matching setParallaxDistanceToLand; the foreground uses 300.
		tree.setParallaxDistance(500f);
		book.add(tree);
		StaticObjectPart house = new StaticObjectPart("house", LandscapeConfig.DEFAULT_DISTANCE);
		house.setParallaxDistance(500f);
		book.add(house);
		StaticObjectPart fenceFront = new StaticObjectPart("fenceFront", LandscapeConfig.DEFAULT_DISTANCE);
		fenceFront.setParallaxDistance(500f);
		book.add(fenceFront);
		StaticObjectPart fenceBack = new StaticObjectPart("fenceBack", LandscapeConfig.DEFAULT_DISTANCE);
		fenceBack.setParallaxDistance(500f);
		book.add(fenceBack);
		AirCoveredPart ground = new AirCoveredPart("ground", 50f, 1000f);
		ground.setDistance(5000f);
		ground.setParallaxDistance(500f);
		ground.snowInWinter = true;
		book.add(ground);
		StaticObjectPart pond = new StaticObjectPart("pond", LandscapeConfig.DEFAULT_DISTANCE);
		pond.setParallaxDistance(500f);
		book.add(pond);
		FlowerForegroundPart foreground = new FlowerForegroundPart("foreground");
		foreground.vectorVerticalShift = -160f;
		foreground.assetsDir = this.getStageModel().clipDir + "/stage/foreground/burdocks";
		foreground.setParallaxDistance(300f);
		foreground.debugSeasonId = SeasonIds.DEBUG;
		// Added to the land rather than the book, with its own vertical shift and an assets folder
		// under the clip directory.
		land.add(foreground);
		this.flowers = foreground;
		BirdsPart birds = new BirdsPart(300f, "birds", "trees");
		birds.birdType = "crow";
		birds.setVectorHeight(125f);
		book.add(birds);
		PlanesPart airplanes = new PlanesPart();
		airplanes.yRange = new FloatRange(500f, 628f);
		airplanes.distanceRange = new FloatRange(1200f, 2000f);
		book.add(airplanes);
	}
}
