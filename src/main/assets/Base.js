// placeholder base bundle: the React Native base bundle of the release build goes here
